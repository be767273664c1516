/*
 * Wraps whichever adapter Gson would otherwise use for each type. A read first parses the value
 * into a JsonElement tree and then hands that tree to the wrapped adapter; writes go straight
 * through. nullSafe() turns a JSON null into null on read and writes null values as JSON null.
 */
package com.jaldarix.API;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {
	@Override
	public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {

		// getDelegateAdapter skips this factory, so the wrapper never wraps itself.
		final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
		final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

		return new TypeAdapter<T>() {
			public void write(JsonWriter out, T value) throws IOException {
				delegate.write(out, value);
			}

			public T read(JsonReader in) throws IOException {

				JsonElement tree = elementAdapter.read(in);
				return delegate.fromJsonTree(tree);
			}
		}.nullSafe();
	}
}
