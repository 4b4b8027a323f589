/*
 * Retrofit interface in which each method declares one HTTP call against the service's base URL
 * and returns a Call for the caller to execute or enqueue, for example with a ResponseListener as
 * the Callback. Paths beginning with "/" resolve from the root of the base URL's host. Methods
 * taking @Url get their address at call time. @FormUrlEncoded methods send their @Field values as
 * a form body, while @Query values are appended to the URL.
 */
package com.solbedor.Network;

import com.solbedor.Network.Model.AztecResponseModel;
import com.solbedor.Network.Model.BundleDetailsModel;
import com.solbedor.Network.Model.BundleModel;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.OcrListModel;
import com.solbedor.Network.Model.ResetStorageModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.Model.SimpleUrlModel;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SolbeDorApi {

    @GET("/api/Configuration/Default")
    public Call<ConfigurationModel> getDefaultConfiguration(
        @Query("deviceID") String deviceId
    );

    /**
     * Both IDs are sent as form fields in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("/api/Configuration/DeleteUserConfiguration")
    public Call<ResponseModel> deleteUserConfiguration(
        @Field("deviceID") String deviceId,
        @Field("configurationID") String configurationId
    );

    /**
     * The lastUrl argument is sent under the field name "userInfo".
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/api/Configuration/UpdateUserInfo")
    public Call<ResponseModel> updateUserInfo(
        @Field("configurationID") String configurationId,
        @Field("deviceID") String deviceId,
        @Field("userInfo") String lastUrl
    );

    /**
     * Same endpoint as getBundleList, with the range bounds added as query parameters.
     */
    @GET("/api/Bundle")
    public Call<BundleModel> getBundles(
        @Query("storageID") String storageId,
        @Query("deviceID") String deviceId,
        @Query("status") String status,
        @Query("bundleIdFrom") int bundleIdFrom,
        @Query("bundleIdTo") int bundleIdTo
    );

    /**
     * allowAutogenerate is sent as the query value "newStorage", as true or false.
     */
    @GET("/api/Configuration/Custom")
    @Headers("Accept: application/json")
    public Call<ConfigurationModel> getCustomConfiguration(
        @Query("configurationID") String configurationId,
        @Query("deviceID") String deviceId,
        @Query("newStorage") boolean allowAutogenerate
    );

    /**
     * The RequestBody is sent as given, without the Gson converter, so the caller sets its content
     * type.
     */
    @POST("/api/ShortUrl")
    public Call<SimpleUrlModel> createShortUrl(
        @Body RequestBody requestBody
    );

    @GET("/api/Configuration/GetBase64")
    public Call<AztecResponseModel> getConfigurationBase64(
        @Query("configurationID") String configurationID
    );

    @FormUrlEncoded
    @POST
    public Call<OcrListModel> uploadOcrData(
        @Url String url,
        @Field("ocrdata") String data
    );

    @GET("/api/Bundle")
    public Call<BundleModel> getBundleList(
        @Query("storageID") String storageId,
        @Query("deviceID") String deviceId,
        @Query("status") String status
    );

    /**
     * The body is passed through unconverted, as with createShortUrl.
     */
    @POST("/api/bundle")
    public Call<ResponseModel> createBundle(
        @Body RequestBody requestBody
    );

    @GET("/api/Storage")
    public Call<ResetStorageModel> getStorage(
        @Query("deviceID") String deviceId
    );

    /**
     * Returns the raw ResponseBody rather than a ResponseModel, so no status-code handling
     * applies, and the caller must close the body.
     */
    @FormUrlEncoded
    @PUT("/api/NotificationSync")
    public Call<ResponseBody> updateNotificationHandle(
        @Field("deviceID") String deviceID,
        @Field("handle") String handle
    );

    /**
     * Pairing uses GET, so the access key travels in the query string.
     */
    @GET("/api/Pair")
    @Headers("Accept: application/json")
    public Call<ResponseModel> pairDevice(
        @Query("storageAccessKey") String storageAccessKey,
        @Query("storageID") String storageID,
        @Query("deviceID") String deviceID
    );

    @POST("/api/ShortUrlByBundleId")
    public Call<SimpleUrlModel> createShortUrlByBundleId(
        @Body RequestBody requestBody
    );

    /**
     * The URL is supplied whole by the caller, and the response is parsed as BundleDetailsModel.
     */
    @GET
    Call<BundleDetailsModel> getBundleDetails(@Url String url);

    /**
     * Sends the configuration ID with a hash and the device ID to the check endpoint, which
     * answers with a ConfigurationModel.
     */
    @GET("/api/Configuration/Check")
    Call<ConfigurationModel> checkConfiguration(@Query("configurationID") String configurationId, @Query("hash") String cfgHash, @Query("deviceID") String deviceId);

    @GET
    Call<BundleModel> getBundleByUrl(@Url String url);

    @GET
    Call<ResponseBody> downloadByUrl(@Url String url);

}
