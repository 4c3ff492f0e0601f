/*
 * Supplies Retrofit with Jackson-backed converters. Each requested Type is turned into a Jackson
 * JavaType, and the shared ObjectMapper gives an ObjectReader bound to it for response bodies
 * (c_2) or an ObjectWriter for request bodies (b_2). Instances come only from the static a method.
 */
package retrofit2.a.b;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A {@linkplain Converter.Factory converter} which uses Jackson for JSON.
 */
public final class a_2 extends Converter.Factory {
  private final ObjectMapper a;

  /**
   * Create an instance using {@code mapper} for conversion.
   */
  private a_2(ObjectMapper mapper) {
    this.a = mapper;
  }

  /**
   * Rejects a null mapper up front, and the constructor is private, so a factory never holds a
   * null mapper.
   */
  public static a_2 a(ObjectMapper mapper) {
    if (mapper == null) throw new NullPointerException("mapper == null");

    return new a_2(mapper);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                         Annotation[] annotations, Retrofit retrofit) {
    // Building the JavaType from the reflective Type keeps its generic arguments, so a List<Foo>
    // type reads as a list of Foo.
    JavaType javaType = a.getTypeFactory().constructType(type);
    ObjectReader objectReader = a.readerFor(javaType);
    return new c_2<>(objectReader);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                           Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    JavaType javaType = a.getTypeFactory().constructType(type);
    ObjectWriter objectWriter = a.writerFor(javaType);
    return new b_2<>(objectWriter);
  }
}
