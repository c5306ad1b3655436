/*
 * A Gson factory registered on a Gson builder that supplies the String adapter below.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

/** Reads and writes a missing (null) string as "", so the server and the app never see null text. */
public final class JsonTypeAdapter implements TypeAdapterFactory {
  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // Returning null tells Gson this factory doesn't handle the type, so every other type keeps
    // Gson's own adapters.
    if (type.getRawType() != String.class) {
      return null;
    }
    return (TypeAdapter<T>) new TypeAdapter<String>() {
      @Override
      public void write(JsonWriter out, String value) throws IOException {
        out.value(value == null ? "" : value);
      }

      @Override
      public String read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
          // nextNull consumes the null token. Without it the reader would stay on the token.
          in.nextNull();
          return "";
        }
        // nextString also returns a JSON number as its text.
        return in.nextString();
      }
    };
  }
}
