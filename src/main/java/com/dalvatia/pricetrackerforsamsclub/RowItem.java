/*
 * Immutable holder for one list row: image id, title, price and rating are set once in the
 * constructor, and the rating has no getter.
 */
package com.dalvatia.pricetrackerforsamsclub;

public class RowItem {
    private String title;
    private String price;
    private Float rating;
    private String imageId;

    public RowItem(String imageId, String title, String price, Float rating) {
        this.imageId = imageId;
        this.title = title;
        this.price = price;
        this.rating = rating;
    }
    public String getTitle() {
        return title;
    }

    public String getPrice() { return price; }

    public String getImageId() {
        return imageId;
    }

}
