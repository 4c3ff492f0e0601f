package retrofit2.a.b;

import com.fasterxml.jackson.databind.ObjectReader;

import g.U;

import java.io.IOException;

import retrofit2.Converter;

final class c_2<T> implements Converter<U, T> {
  private final ObjectReader a;

  c_2(ObjectReader reader) {
    this.a = reader;
  }

  @Override public T convert(U value) throws IOException {
    try {
      return a.readValue(value.b());
    } finally {
      value.close();
    }
  }
}
