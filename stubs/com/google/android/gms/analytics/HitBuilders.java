// Stand-in for Google Analytics hit builders: build plain parameter maps; does no analytics work.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders collect hit parameters into a map, each setter storing one short key and returning the
 * concrete builder for chaining, and build hands back a copy.
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {

        private final Map<String, String> mParams = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            // Keys here lack the leading ampersand that the Google Analytics library puts on its
            // parameter names, such as &t or &ec, so maps built here differ from real ones.
            mParams.put(key, value);
            return (T) this;
        }

        public T setNewSession() {
            return set("sc", "start");
        }

        public T setCustomDimension(int index, String dimension) {
            return set("cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            set("t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("el", label);
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            set("t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return set("exd", description);
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return set("exf", fatal ? "1" : "0");
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() {
            set("t", "transaction");
        }

        public TransactionBuilder setTransactionId(String transactionId) {
            return set("ti", transactionId);
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            return set("ta", affiliation);
        }

        public TransactionBuilder setRevenue(double revenue) {
            return set("tr", String.valueOf(revenue));
        }

        public TransactionBuilder setTax(double tax) {
            return set("tt", String.valueOf(tax));
        }

        public TransactionBuilder setShipping(double shipping) {
            return set("ts", String.valueOf(shipping));
        }

        public TransactionBuilder setCurrencyCode(String currencyCode) {
            return set("cu", currencyCode);
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() {
            set("t", "item");
        }

        public ItemBuilder setTransactionId(String transactionId) {
            return set("ti", transactionId);
        }

        public ItemBuilder setName(String name) {
            return set("in", name);
        }

        public ItemBuilder setSku(String sku) {
            return set("ic", sku);
        }

        public ItemBuilder setCategory(String category) {
            return set("iv", category);
        }

        public ItemBuilder setPrice(double price) {
            return set("ip", String.valueOf(price));
        }

        public ItemBuilder setQuantity(long quantity) {
            return set("iq", String.valueOf(quantity));
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            return set("cu", currencyCode);
        }
    }
}
