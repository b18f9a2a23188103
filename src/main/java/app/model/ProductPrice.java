/*
 * Holds the price terms parsed from the order-terms JSON: current price, normal price, discount
 * percentage and the date the offer ends.
 */
package app.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppBuildConfig;

public final class ProductPrice {
    public double price;
    public double normalPrice;
    public int discount;
    public Date endPeriod;

    public ProductPrice(JSONObject json) {
        discount = AppBuildConfig.optInt("[discount]", json);

        try {
            // getDouble throws when the key is missing or not numeric, and then the price falls
            // back to 0.0, which makes PaidAppInfo.isPaid return false.
            price = json.getDouble("[price]");
        } catch (JSONException e) {
            e.printStackTrace();
            price = 0.0;
        }

        try {
            normalPrice = json.getDouble("[normalPrice]");
        } catch (JSONException e) {
            e.printStackTrace();
            normalPrice = 0.0;
        }

        // The end date is parsed from a day.month.year string such as "31.12.2030".
        endPeriod = AppBuildConfig.optDate(json, "[endPeriod]", "dd.MM.yyyy");
        AppBuildConfig.optInt("[errorCode]", json);
    }
}
