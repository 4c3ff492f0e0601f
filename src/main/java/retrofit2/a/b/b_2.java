package retrofit2.a.b;

import com.fasterxml.jackson.databind.ObjectWriter;

import g.F;
import g.Q;

import java.io.IOException;

import retrofit2.Converter;

final class b_2<T> implements Converter<T, Q> {
  private static final F a = F.b("application/json; charset=UTF-8");
  private final ObjectWriter b;

  b_2(ObjectWriter writer) {
    this.b = writer;
  }

  @Override public Q convert(T value) throws IOException {
    // Jackson encodes bytes as UTF-8, which matches the charset declared in the media type.
    byte[] bytes = b.writeValueAsBytes(value);
    return Q.a(a, bytes);
  }
}
