/*
 * Holds the outcome of a Retrofit call as a response or an error. The factories each fill exactly
 * one field, but the public constructor accepts any pair, including two nulls.
 */
package app.core;

import retrofit2.Response;

public final class ApiResult {
   public final Throwable error;
   public final Response response;

   public ApiResult(Response response, Throwable error) {
      this.response = response;
      this.error = error;
   }

   public static ApiResult error(Throwable error) {
      if (error == null) {
         throw new NullPointerException("error == null");
      } else {
         return new ApiResult(null, error);
      }
   }

   public static ApiResult success(Response response) {
      if (response == null) {
         throw new NullPointerException("response == null");
      } else {
         return new ApiResult(response, null);
      }
   }
}
