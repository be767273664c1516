/*
 * Declares the REST API for Retrofit 1, which turns each annotated method into an HTTP request
 * against the adapter built in ApiServiceProvider. Every call except the two token endpoints sends
 * the OAuth token as the access_token query parameter. Methods that end in a RestCallback run
 * asynchronously and report through that callback. Methods returning Response, Void or Token run
 * on the calling thread and throw RetrofitError on failure. @Field values go in a form-encoded
 * body, @Body JsonObjects are sent as JSON through the Gson converter, and @Path values replace
 * the braced segments. getClientCredentials and getLoginRefresh are the synchronous token requests
 * that ApiServiceProvider issues from background tasks.
 */
package com.jaldarix.API;

import com.jaldarix.models.v2.ChatMessage;
import com.jaldarix.models.v2.Connect;
import com.jaldarix.models.v2.Notification;
import com.jaldarix.models.v2.Settings;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.models.v2.Token;
import com.jaldarix.models.v2.TopCity;
import com.jaldarix.models.v2.User;
import com.jaldarix.models.v2.UserProfile;
import com.jaldarix.models.v2.UserSphere;
import com.jaldarix.models.v2.VcardInfos;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ApiServicesInterface {

	/**
	 * Some wire names differ from the parameter names: company is sent as jobSociety, and the
	 * picture as profilPicture.
	 */
	@FormUrlEncoded
	@POST("/api/v1/user")
		void	postProfile(@Query("access_token") String accessToken,
							@Field("firstname") String firstname,
							@Field("lastname") String lastname,
							@Field("job") String job,
							@Field("jobSociety") String company,
							@Field("profilPicture") String profilPicture,
							@Field("resume") String resume,
							@Field("linkedin") String linkedin,
							RestCallback<User> callback);

	/**
	 * Sends only the job and the company, under the same field names as postProfile.
	 */
	@FormUrlEncoded
	@POST("/api/v1/user/job")
		void	postJobCompany(@Query("access_token") String accessToken,
								@Field("job") String job,
								@Field("jobSociety") String company,
								RestCallback<User> callback);

	@FormUrlEncoded
	@POST("/api/v1/user/gender")
		void	postGender(@Query("access_token") String accessToken,
							@Field("gender") String gender,
							RestCallback<User> callback);

	@GET("/api/v1/contact")
		void	getContacts(@Query("access_token") String accessToken, RestCallback<ArrayList<User>> callback);

	@GET("/api/v1/notification")
		void	getNotifications(@Query("access_token")String accessToken, RestCallback<ArrayList<Notification>> nc);

	/**
	 * Synchronous. The Ids object is serialized as the JSON request body, and the raw Response is
	 * returned without parsing.
	 */
	@Headers({ "Content-type: application/json","Accept: */*" })
	@POST("/api/v1/notification/update")
		Response postNotifsUpdate(
					@Query("access_token") String access_token,
					@Body JsonObject Ids);

	/**
	 * Has no request body; the user is identified only by the path segment, and the reply is
	 * converted to a String.
	 */
	@POST("/api/v1/chat/{user_url}/accept")
		void postChatAccept(@Query("access_token") String accessToken,
							@Path("user_url") String user_url,
							RestCallback<String> api);

	@POST("/api/v1/chat/{user_url}/reject")
		void postChatReject(@Query("access_token") String accessToken,
							@Path("user_url") String user_url,
							RestCallback<String> api);

	/**
	 * Same shape as accept and reject; only the last path segment differs.
	 */
	@POST("/api/v1/chat/{user_url}/ask")
		void postChatAsk(	@Query("access_token")String accessToken,
							@Path("user_url") String user_url,
							RestCallback<String> api);

	/**
	 * blocked is sent as an integer form field, and the updated User comes back in the callback.
	 */
	@POST("/api/v1/chat/{user_url}/update")
	@FormUrlEncoded
		void postChatUpdate(@Query("access_token") String accessToken,
							@Path("user_url") String user_url,
							@Field("blocked") Integer blocked,
							RestCallback<User> api);

	/**
	 * Synchronous; the push target and the message text are sent as form fields.
	 */
	@FormUrlEncoded
	@POST("/api/v1/sendpush")
		Response postSendPushChat(	@Query("access_token")String accessToken,
									@Field("user_url") String user_url,
									@Field("message") String message);

	/**
	 * offset is a query parameter that selects which slice of the history comes back.
	 */
	@GET("/api/v1/message/history")
		void	getMessageHistory(	@Query("access_token") String accessToken,
									@Query("user_url") String user_url,
									@Query("offset") Integer offset,
									RestCallback<ArrayList<ChatMessage>> api);

	// Sphere
	@FormUrlEncoded
	@POST("/api/v1/sphere/{sphere_id}")
		void	postSphere(	@Query("access_token") String accessToken,
							@Path("sphere_id") Integer sphere_id,
							@Field("password") String password,
							@Query("lat") Double lat,
							@Query("long") Double long_,
							RestCallback<Sphere> callback);

	/**
	 * Same path as the JSON variant below, but form-encoded: the password goes in the body while
	 * the coordinates stay in the query string. The coordinates are named lat and long, and the
	 * Java parameter is long_ because long is a keyword.
	 */
	@FormUrlEncoded
	@POST("/api/v1/sphere/{sphere_id}/members")
		void	postSphereWithMembers(@Query("access_token") String accessToken,
							@Path("sphere_id") Integer sphere_id,
							@Field("password") String password,
							@Query("lat") Double lat,
							@Query("long") Double long_,
							RestCallback<Sphere> callback);

	/**
	 * Same POST path as postSphereWithMembers, but the filter goes as a JSON body and no
	 * coordinates or password are sent.
	 */
	@POST("/api/v1/sphere/{sphere_id}/members")
	@Headers({ "Content-type: application/json","Accept: */*" })
		void	postSphereWithMembersFiltered(@Query("access_token") String accessToken,
							@Path("sphere_id") Integer sphere_id,
							@Body JsonObject Ids,
							RestCallback<Sphere> callback);

	@GET("/api/v1/sphere/{sphere_id}")
		void	getSphere(	@Query("access_token") String accessToken,
							@Path("sphere_id") Integer sphere_id,
							@Query("lat") Double lat,
							@Query("long") Double long_,
							RestCallback<Sphere> callback);

	@GET("/api/v1/sphere/{sphere_id}/members")
		void	getSphereWithMembers(	@Query("access_token") String accessToken,
							@Path("sphere_id") Integer sphere_id,
						    @Query("lat") Double lat,
							@Query("long") Double long_,
							RestCallback<Sphere> callback);

	/**
	 * Declares the same GET path and parameters as getSphere; only the method name differs.
	 */
	@GET("/api/v1/sphere/{sphere_id}")
		void	getSphereByAnonymous(	@Query("access_token") String accessToken,
										@Path("sphere_id") Integer sphere_id,
										@Query("lat") Double lat,
										@Query("long") Double long_,
										RestCallback<Sphere> callback);



	/**
	 * Lists spheres for the given coordinates, which are passed as query parameters.
	 */
	@GET("/api/v1/sphere/all")
		void	getSpheresList(	@Query("access_token") String accessToken,
								@Query("lat") Double lat,
							   	@Query("long") Double long_,
								RestCallback<ArrayList<Sphere>> callback);

	@GET("/api/v1/sphere/top/city")
		void	getTopCities(	@Query("access_token") String accessToken,
								RestCallback<ArrayList<TopCity>> callback);

	@GET("/api/v1/user")
		void	getCurrentUser(@Query("access_token") String accessToken, RestCallback<User> callback);

	@GET("/api/v1/user/{url}")
		void	getUserByUrl(@Query("access_token") String accessToken, @Path("url") String url, RestCallback<UserProfile> callback);

	/**
	 * Same path as getUserByUrl, with an extra sphere_id query parameter.
	 */
	@GET("/api/v1/user/{url}")
		void	getUserByUrlWithSpecifiedSphere(@Query("access_token") String accessToken,
												@Path("url") String url,
												@Query("sphere_id") Integer sphere_id,
												RestCallback<UserProfile> callback);

	@GET("/api/v1/mb/setting")
		void	getSettings(@Query("access_token") String accessToken, RestCallback<Settings> callback);

	/**
	 * Synchronous; the email permission is sent as an integer form field.
	 */
	@FormUrlEncoded
	@POST("/api/v1/mb/setting")
		Void  postSettings(@Query("access_token") String accessToken,
							@Field("email_permission") Integer email_permission);

	@GET("/api/v1/sphere/{sphereId}/members/all")
		void	getSphereAllMembersSearch(@Query("access_token") String accessToken,
										  @Path("sphereId") Integer sphereId,
										  RestCallback<Sphere> callback);


	/**
	 * Synchronous; accepted is sent as an integer form field next to the sphere id, and the user
	 * is named by the path.
	 */
	@POST("/api/v1/user/{user_url}/swipe")
	@FormUrlEncoded
		Void  postSwipeUser(@Query("access_token") String accessToken,
							@Path("user_url") String user_url,
							@Field("sphere_id") Integer sphere_id,
							@Field("accepted") Integer accepted);

	/**
	 * The sphere id goes in the path and the label id in the form body.
	 */
	@POST("/api/v1/sphere/{id}/usersphere")
	@FormUrlEncoded
		void  postUserSphereLabel(@Query("access_token") String accessToken,
										  @Path("id") Integer id,
										  @Field("sphere_label_id") Integer sphere_label_id,
										  RestCallback<UserSphere> callback);

	/**
	 * Synchronously registers a push device: type and token go as form fields, and the raw
	 * Response is returned.
	 */
	@POST("/api/v1/device/add")
	@FormUrlEncoded
		Response postPushDeviceAdd(@Query("access_token") String accessToken,
										@Field("type") String type,
										@Field("token") String token);

	/**
	 * Posts a type and token pair; the result arrives as a Connect in the callback.
	 */
	@POST("/api/v1/connect")
	@FormUrlEncoded
		void  postConnect(@Query("access_token") String accessToken,
									@Field("type") String type,
									@Field("token") String token,
			RestCallback<Connect> callback);

	/**
	 * The token read from a QR code becomes a path segment.
	 */
	@GET("/api/v1/vcard/{token}")
		void	getVcardFromQrCode(@Query("access_token") String accessToken, @Path("token") String token, RestCallback<VcardInfos> callBack);

	//###### REGISTER
	@POST("/api/v1/registration")
	@FormUrlEncoded
		void  postRegisterLinkedin(	@Query("access_token") String accessToken,
									@Field("email") String email,
									@Field("linkedinId") String linkedinId,
									@Field("firstname") String firstname,
									@Field("lastname") String lastname,
									@Field("profilPicture") String profilPicture,
									@Field("job") String job,
									@Field("jobSociety") String jobSociety,
									@Field("gender") String gender,
									@Field("linkedin") String linkedin,
									@Field("resume") String resume,
									@Field("userPositions") String userPositions,
									RestCallback<Connect> callback);


	/**
	 * Synchronous; the reported user's url is the only form field.
	 */
	@FormUrlEncoded
	@POST("/api/v1/abuse")
		Response postAbuse(		@Query("access_token") String accessToken,
								@Field("user_url") String user_url);

	//gen token
	@GET("/oauth/v2/token?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials")
		Token getClientCredentials();

	//refresh token
	@GET("/oauth/v2/token?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=refresh_token")
		Token getLoginRefresh(@Query("refresh_token") String token);

}
