/*
 * Turns a value into a JSON request body: the ObjectWriter bound to its type encodes it to bytes,
 * which are sent with an application/json UTF-8 media type.
 */
package retrofit2.a.b;

import com.fasterxml.jackson.databind.ObjectWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import retrofit2.Converter;

final class b_2<T> implements Converter<T, RequestBody> {
  private static final MediaType a = MediaType.parse("application/json; charset=UTF-8");
  private final ObjectWriter b;

  b_2(ObjectWriter writer) {
    this.b = writer;
  }

  @Override public RequestBody convert(T value) throws IOException {
    byte[] bytes = b.writeValueAsBytes(value);
    return RequestBody.create(a, bytes);
  }
}
