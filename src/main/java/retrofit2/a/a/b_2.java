package retrofit2.a.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import g.F;
import g.Q;

import h.g_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import retrofit2.Converter;

final class b_2<T> implements Converter<T, Q> {
  private static final F a = F.b("application/json; charset=UTF-8");
  /**
   * Must match the charset declared in the media type above.
   */
  private static final Charset b = Charset.forName("UTF-8");

  private final Gson c;
  private final TypeAdapter<T> d;

  b_2(Gson gson, TypeAdapter<T> adapter) {
    this.c = gson;
    this.d = adapter;
  }

  @Override public Q convert(T value) throws IOException {
    g_2 buffer = new g_2();
    Writer writer = new OutputStreamWriter(buffer.c(), b);
    JsonWriter jsonWriter = c.newJsonWriter(writer);
    d.write(jsonWriter, value);
    // Closing flushes the buffered writer, so every encoded byte is in buffer before buffer.e() is
    // called. Skipping it can drop the tail of the JSON.
    jsonWriter.close();
    return Q.a(a, buffer.e());
  }
}
