/*
 * A task that reads a whole file into memory during start(), wraps the bytes in a ByteBuffer and
 * hands them to the Parser, keeping the cast result for getResult(). Asset bytes go through a
 * static cache shared by all instances and guarded by its own monitor; raw resources are never
 * cached.
 */
package rs.lib.yogl.atlas.data;

import android.content.Context;

import com.google.flatbuffers.Table;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import rs.lib.RsContext;
import rs.lib.RsError;
import rs.lib.task.SkuDetailsRequest;

/**
 * Reads a FlatBuffers file from the assets or from a raw resource and parses it. With cache set,
 * the bytes of an asset are kept for later loads of the same path.
 */
public class FlatBufferLoadTask<T extends Table> extends SkuDetailsRequest {
	public interface Parser {
		Table parse(ByteBuffer bytes);
	}

	private static final Map<String, byte[]> ourCache = new HashMap<>();
	private final Parser parser;
	private String assetPath;
	private boolean cache;
	private Context context;
	private int rawResId;
	private T result;

	public FlatBufferLoadTask(String assetPath, boolean cache, Parser parser) {
		this.assetPath = assetPath;
		this.cache = cache;
		this.parser = parser;
		setName("FlatBufferLoadTask, path=" + assetPath);
	}

	public FlatBufferLoadTask(Context context, int rawResId, Parser parser) {
		this.context = context;
		this.rawResId = rawResId;
		this.parser = parser;
		setName("FlatBufferLoadTask, resId=" + rawResId);
	}

	@Override
	protected void doStart() {
		byte[] bytes;
		try {
			bytes = assetPath != null ? readAsset() : read(context.getResources().openRawResource(rawResId));
		} catch (IOException e) {
			errorFinish(new RsError("loadError", "Can't load " + myName));
			return;
		}
		// The cast is unchecked, so a parser that returns another Table type fails only where the
		// result is used as T.
		result = (T) parser.parse(ByteBuffer.wrap(bytes));
		done();
	}

	private byte[] readAsset() throws IOException {
		byte[] bytes;
		synchronized (ourCache) {
			bytes = ourCache.get(assetPath);
		}
		// A cached entry is used even when this task's cache flag is false; the flag only controls
		// storing.
		if (bytes != null) return bytes;
		// The read runs outside the lock, so two tasks may read the same asset at once; the later
		// put wins.
		bytes = read(RsContext.getInstance().context.getAssets().open(assetPath));
		if (cache) {
			synchronized (ourCache) {
				ourCache.put(assetPath, bytes);
			}
		}
		return bytes;
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	public T getResult() {
		return result;
	}
}
