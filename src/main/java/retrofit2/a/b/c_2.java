/*
 * Reads a response body into T with an ObjectReader bound to T, and closes the body whether
 * reading succeeds or throws.
 */
package retrofit2.a.b;

import com.fasterxml.jackson.databind.ObjectReader;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

final class c_2<T> implements Converter<ResponseBody, T> {
  private final ObjectReader a;

  c_2(ObjectReader reader) {
    this.a = reader;
  }

  @Override public T convert(ResponseBody value) throws IOException {
    try {
      return a.readValue(value.charStream());
    } finally {
      value.close();
    }
  }
}
