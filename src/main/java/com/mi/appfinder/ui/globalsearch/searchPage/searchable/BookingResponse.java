package com.mi.appfinder.ui.globalsearch.searchPage.searchable;

/**
 * One hotel of the booking suggestion response, as the server's JSON names its fields.
 */
public class BookingResponse {
    public String name;
    public String deeplink;
    public String webUrl;
    public String imageUrl;
    public String currency;
    public int price;
    public int originalPrice;
    public String city;
    public String cityNo;
    public String hotelId;
    public String location;
    public String level;
    public int reviewCount;
    public float rating;
}
