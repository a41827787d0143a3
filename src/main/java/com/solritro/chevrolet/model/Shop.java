/*
 * Builds a full shop record from a JSON object. ShopLite's constructor reads its part first, then
 * six string fields are read and each is passed through filterString. toString prints these fields
 * followed by ShopLite's own text.
 */
package com.solritro.chevrolet.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop extends ShopLite {

    private String altName;
    private String dishTags;
    private String phoneNo;
    private String phoneNo2;
    private String shopTags;
    private String writeUp;

    /**
     * Each value is fetched with getString, so a missing key throws JSONException and no Shop is
     * created. Each setter runs twice: once with the raw value, then with filterString applied to
     * it.
     */
    public Shop(JSONObject shopJson) throws JSONException {
        super(shopJson);
        setAltName(shopJson.getString("AltName"));
        setAltName(filterString(getAltName()));
        setPhoneNo(shopJson.getString("PhoneNo"));
        setPhoneNo(filterString(getPhoneNo()));
        setPhoneNo2(shopJson.getString("PhoneNo2"));
        setPhoneNo2(filterString(getPhoneNo2()));
        setShopTags(shopJson.getString("ShopTags"));
        setShopTags(filterString(getShopTags()));
        setDishTags(shopJson.getString("DishTags"));
        setDishTags(filterString(getDishTags()));
        setWriteUp(shopJson.getString("WriteUp"));
        setWriteUp(filterString(getWriteUp()));
    }

    public String getAltName() {
        return altName;
    }

    public void setAltName(String altName) {
        this.altName = altName;
    }

    public String getDishTags() {
        return dishTags;
    }

    public void setDishTags(String dishTags) {
        this.dishTags = dishTags;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPhoneNo2() {
        return phoneNo2;
    }

    public void setPhoneNo2(String phoneNo2) {
        this.phoneNo2 = phoneNo2;
    }

    public String getShopTags() {
        return shopTags;
    }

    public void setShopTags(String shopTags) {
        this.shopTags = shopTags;
    }

    public String getWriteUp() {
        return writeUp;
    }

    public void setWriteUp(String writeUp) {
        this.writeUp = writeUp;
    }

    @Override
    public String toString() {
        // The closing brace and quote are followed directly by super.toString(), with no
        // separator.
        return "Shop{" +
                "altName='" + altName + '\'' +
                ", dishTags='" + dishTags + '\'' +
                ", phoneNo='" + phoneNo + '\'' +
                ", phoneNo2='" + phoneNo2 + '\'' +
                ", shopTags='" + shopTags + '\'' +
                ", writeUp='" + writeUp + '\'' +
                "}'" + super.toString();
    }

}
