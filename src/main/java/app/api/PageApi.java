/*
 * Declares Retrofit GETs for pages: the page list, one page, and a page's groups, activities and
 * users. Lists are decoded into ItemList wrappers, while activities come back as a raw response
 * body.
 */
package app.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import zalnovel.model.ItemList;
import zalnovel.model.GroupDefault;
import zalnovel.model.PagesDefault;
import zalnovel.model.User;

public interface PageApi {

    /**
     * limit=1000 asks for the whole list in one request, and there is no offset parameter for
     * further pages.
     */
    @GET("pages?limit=1000")
    Call<ItemList<PagesDefault>> getPages();

    @GET("pages/{pageId}")
    Call<PagesDefault> getPage(@Path("pageId") int pageId);

    @GET("pages/{pageId}/groups")
    Call<ItemList<GroupDefault>> getPageGroups(@Path("pageId") int pageId);

    @GET("pages/{pageId}/activities")
    Call<ResponseBody> getPageActivities(@Path("pageId") int pageId);

    @GET("pages/{pageId}/users")
    Call<ItemList<zalnovel.model.User>> getPageUsers(@Path("pageId") int pageId);

}
