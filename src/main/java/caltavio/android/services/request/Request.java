/*
 * Bundles API calls that are sent together: each Request holds an ordered list of ApiMethodHandler
 * objects and a key. A Request is made only through Builder, where each with method creates one
 * handler, copies its arguments onto it and appends it. Calls can therefore be chained, and the
 * same call may appear more than once. build stamps the key from System.nanoTime and hands over
 * the builder's own list, so the handlers stay in the order the with methods were called.
 */
package caltavio.android.services.request;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.constants.Config;
import caltavio.android.model.Category;
import caltavio.android.model.PriceRange;
import caltavio.android.model.SortType;
import caltavio.android.services.request.handler.ApiMethodHandler;
import caltavio.android.services.request.handler.ConfirmNotificationHandler;
import caltavio.android.services.request.handler.DeviceDataHandler;
import caltavio.android.services.request.handler.DispatchStatsHandler;
import caltavio.android.services.request.handler.GetFilterSuggestionsByQueryHandler;
import caltavio.android.services.request.handler.GetHomeDataHandler;
import caltavio.android.services.request.handler.GetImprintHandler;
import caltavio.android.services.request.handler.GetItemByIdHandler;
import caltavio.android.services.request.handler.GetItemsByFilterHandler;
import caltavio.android.services.request.handler.GetItemsByIdsHandler;
import caltavio.android.services.request.handler.GetItemsBySimilarityHandler;
import caltavio.android.services.request.handler.GetMostWantedItemsHandler;
import caltavio.android.services.request.handler.GetMostWantedShopsHandler;
import caltavio.android.services.request.handler.GetRecentSearchesHandler;
import caltavio.android.services.request.handler.GetShareContentHandler;
import caltavio.android.services.request.handler.GetStructureHandler;
import caltavio.android.services.request.handler.GetSuggestionsByQueryHandler;
import caltavio.android.services.request.handler.GetURLtoTagHandler;
import caltavio.android.services.request.handler.ReportCrashHandler;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringUtils;

public class Request {

    /**
     * Taken from System.nanoTime at build time, so it orders requests within one process run but
     * is not a clock time.
     */
    private final long key;

    private final List<ApiMethodHandler> apiCallHandlers;

    /**
     * Protected, so code outside this package and its subclasses has to go through Builder.
     */
    protected Request(final long key, final List<ApiMethodHandler> apiCallHandlers) {
        this.key = key;
        this.apiCallHandlers = apiCallHandlers;
    }

    public long getKey() {
        return key;
    }

    public List<ApiMethodHandler> getApiCallHandlers() {
        return apiCallHandlers;
    }

    /**
     * True when no with method was called before build.
     */
    public boolean isEmpty() {
        return apiCallHandlers.isEmpty();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "JsonRequest [mApiCallHandlers=" + apiCallHandlers + "]";
    }

    public static class Builder {

        /**
         * Shared with the Request that build returns rather than copied, so calling a with method
         * after build also adds to that Request.
         */
        private final List<ApiMethodHandler> currentRequestHandlers;

        private Builder() {
            currentRequestHandlers = new ArrayList<ApiMethodHandler>();
        }

        public Builder withImprintContent() {
            final ApiMethodHandler m = new GetImprintHandler();
            currentRequestHandlers.add(m);
            return this;
        }

        public Builder withHomeContent() {
            final ApiMethodHandler m = new GetHomeDataHandler();
            currentRequestHandlers.add(m);
            return this;
        }

        public Builder withDeviceData() {
            final ApiMethodHandler m = new DeviceDataHandler();
            currentRequestHandlers.add(m);
            return this;
        }

        /**
         * Every argument is set on the handler exactly as given, including a null tag set or price
         * range.
         */
        public Builder withFilterSuggestionsByQuery(final String type, final int pageSize, final String query,
                final int[] tagSet, final PriceRange priceRange) {

            final ApiMethodHandler m = new GetFilterSuggestionsByQueryHandler();

            ((GetFilterSuggestionsByQueryHandler) m).setType(type);
            ((GetFilterSuggestionsByQueryHandler) m).setPageSize(pageSize);
            ((GetFilterSuggestionsByQueryHandler) m).setQuery(query);
            ((GetFilterSuggestionsByQueryHandler) m).setTagSet(tagSet);
            ((GetFilterSuggestionsByQueryHandler) m).setPriceRange(priceRange);

            currentRequestHandlers.add(m);
            return this;
        }

        public Builder withItemById(final long id) {
            final ApiMethodHandler m = new GetItemByIdHandler();
            ((GetItemByIdHandler) m).setItemId(id);
            currentRequestHandlers.add(m);
            return this;
        }

        public Builder withItemsByIds(final int offset, final int pageSize, final long[] ids) {
            final ApiMethodHandler m = new GetItemsByIdsHandler();
            ((GetItemsByIdsHandler) m).setOffset(offset);
            ((GetItemsByIdsHandler) m).setPageSize(pageSize);
            ((GetItemsByIdsHandler) m).setItemIds(ids);
            currentRequestHandlers.add(m);
            return this;
        }

        public Builder withItemsBySimilarity(final int offset, final int pageSize, final long id,
                final PriceRange priceRange) {
            final ApiMethodHandler m = new GetItemsBySimilarityHandler();
            ((GetItemsBySimilarityHandler) m).setOffset(offset);
            ((GetItemsBySimilarityHandler) m).setPageSize(pageSize);
            ((GetItemsBySimilarityHandler) m).setItemId(id);
            ((GetItemsBySimilarityHandler) m).setPriceRange(priceRange);
            currentRequestHandlers.add(m);
            return this;
        }

        /**
         * Unlike the overload above, leaves the handler's price range unset.
         */
        public Builder withItemsBySimilarity(final int offset, final int pageSize, final long id) {
            final ApiMethodHandler m = new GetItemsBySimilarityHandler();
            ((GetItemsBySimilarityHandler) m).setOffset(offset);
            ((GetItemsBySimilarityHandler) m).setPageSize(pageSize);
            ((GetItemsBySimilarityHandler) m).setItemId(id);
            currentRequestHandlers.add(m);
            return this;
        }

        /**
         * Tag set and query are set only when non-empty, so an empty array or empty string leaves
         * the handler's own defaults. Price range and sort type are always set, even when null.
         */
        public Builder withItemsByFilter(final int offset, final int pageSize, final int[] tagSet, final String query,
                final PriceRange priceRange, final SortType sortType) {
            final ApiMethodHandler m = new GetItemsByFilterHandler();
            ((GetItemsByFilterHandler) m).setOffset(offset);
            ((GetItemsByFilterHandler) m).setPageSize(pageSize);
            if (ArrayUtils.isNotEmptyOrNull(tagSet)) {
                ((GetItemsByFilterHandler) m).setTagSet(tagSet);
            }
            if (StringUtils.isNotEmptyOrNull(query)) {
                ((GetItemsByFilterHandler) m).setQuery(query);
            }
            ((GetItemsByFilterHandler) m).setPriceRange(priceRange);
            ((GetItemsByFilterHandler) m).setSortType(sortType);
            currentRequestHandlers.add(m);
            return this;
        }

        public Builder withMostWantedItems(final int offset, final int pageSize, final Category category) {
            final ApiMethodHandler m = new GetMostWantedItemsHandler();
            ((GetMostWantedItemsHandler) m).setOffset(offset);
            ((GetMostWantedItemsHandler) m).setPageSize(pageSize);
            ((GetMostWantedItemsHandler) m).setCategory(category);
            currentRequestHandlers.add(m);
            return this;
        }

        /**
         * Same as the category overload but leaves the category unset.
         */
        public Builder withMostWantedItems(final int offset, final int pageSize) {
            final ApiMethodHandler m = new GetMostWantedItemsHandler();
            ((GetMostWantedItemsHandler) m).setOffset(offset);
            ((GetMostWantedItemsHandler) m).setPageSize(pageSize);
            currentRequestHandlers.add(m);
            return this;
        }

        public Builder withMostWantedShops(final int offset, final int pageSize) {
            final ApiMethodHandler m = new GetMostWantedShopsHandler();
            ((GetMostWantedShopsHandler) m).setOffset(offset);
            ((GetMostWantedShopsHandler) m).setPageSize(pageSize);
            currentRequestHandlers.add(m);
            return this;
        }

        /**
         * Whether promo links are skipped follows a build-time Config flag, not a caller argument.
         */
        public Builder withShareableContent(final long[] itemIds) {
            final ApiMethodHandler m = new GetShareContentHandler();
            ((GetShareContentHandler) m).setItemIds(itemIds);
            ((GetShareContentHandler) m).setSkipPromoLinks(Config.IS_AMAZON_RELEASE);
            currentRequestHandlers.add(m);
            return this;
        }

        public Builder withSuggestionsByQuery(final int offset, final int pageSize, final String query) {
            final ApiMethodHandler m = new GetSuggestionsByQueryHandler();
            ((GetSuggestionsByQueryHandler) m).setOffset(offset);
            ((GetSuggestionsByQueryHandler) m).setPageSize(pageSize);
            ((GetSuggestionsByQueryHandler) m).setQuery(query);
            currentRequestHandlers.add(m);
            return this;
        }

        public Builder withCategoryTree() {
            final ApiMethodHandler m = new GetStructureHandler();
            currentRequestHandlers.add(m);
            return this;
        }

        /**
         * ReportIntentService uses this to send a stack trace together with its message.
         */
        public Builder withCrashReport(final String stack, final String msg) {
            final ApiMethodHandler handler = new ReportCrashHandler();

            ((ReportCrashHandler) handler).setStackTrace(stack);
            ((ReportCrashHandler) handler).setDetail(msg);

            currentRequestHandlers.add(handler);
            return this;
        }

        public Builder withConfirmNotification(final String notificationId) {
            final ApiMethodHandler handler = new ConfirmNotificationHandler();
            ((ConfirmNotificationHandler) handler).setNotificationId(notificationId);
            currentRequestHandlers.add(handler);
            return this;
        }

        public Builder withRecentSearches() {
            final ApiMethodHandler m = new GetRecentSearchesHandler();
            currentRequestHandlers.add(m);
            return this;
        }

        public Builder withDispatchStats() {
            final ApiMethodHandler m = new DispatchStatsHandler();
            currentRequestHandlers.add(m);
            return this;
        }

        /**
         * Unlike the other handlers, this one takes its url through the constructor rather than a
         * setter.
         */
        public Builder withURLtoTagHandler(final String url) {
            final ApiMethodHandler m = new GetURLtoTagHandler(url);
            currentRequestHandlers.add(m);
            return this;
        }

        /**
         * Each build makes a new key but reuses the same handler list.
         */
        public Request build() {
            return new Request(System.nanoTime(), currentRequestHandlers);
        }

    }
}
