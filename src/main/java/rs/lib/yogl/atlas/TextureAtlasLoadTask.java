/*
 * Loads an atlas image and its flat-buffer descriptor as two child tasks of an inner composite,
 * mainTask, and then builds a TextureAtlas that maps frame names to TextureFrame rectangles.
 * doInit picks the source. A path, optionally with a dpi directory inserted before the file name,
 * gives "<p>.<imageExtension>" and "<p>.bin"; otherwise a context with png and bin resource ids is
 * used. When mainTask ends without error or cancel, finishCallback adds a ManualTask, so this task
 * stays open until the atlas is built on the renderer's thread. requestAtlas can build the atlas
 * earlier, and both paths check whether atlas is already set.
 */
package rs.lib.yogl.atlas;

import android.content.Context;
import android.text.TextUtils;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import rs.lib.DeviceInfo;
import rs.lib.graphics.BaseTexture;
import rs.lib.graphics.Renderer;
import rs.lib.graphics.TextureFrame;
import rs.lib.graphics.TextureLoadTask;
import rs.lib.graphics.TextureTask;
import rs.lib.task.ManualTask;
import rs.lib.task.RequestEvent;
import rs.lib.task.SkuDetailsRequest;
import rs.lib.util.ObjectUtils;
import rs.lib.yogl.atlas.data.AtlasDescriptor;
import rs.lib.yogl.atlas.data.FlatBufferLoadTask;
import rs.lib.yogl.atlas.data.FrameDescriptor;

public class TextureAtlasLoadTask extends rs.lib.task.CompositeTask {
	public int filtering = 0;
	/**
	 * -1 leaves the path as given; any other value indexes DeviceInfo.dpiDirNames, whose entry
	 * doInit inserts as a directory.
	 */
	public int dpiId = -1;
	public float hackScale = 1;
	/**
	 * When null in path mode, imagePath stays null and no texture task is created.
	 */
	public String imageExtension = "png";
	public boolean hasAlpha = false;
	public int extraId = -1;
	private Context context = null;
	private int binResourceId = -1;
	private int pngResourceId = -1;
	private String imagePath;
	private rs.lib.task.CompositeTask mainTask;
	private FlatBufferLoadTask<AtlasDescriptor> binTask;
	private TextureTask textureTask;
	private boolean useCache;
	private TextureAtlas atlas;
	private String path;
	private Renderer gl;
	/**
	 * Runs when mainTask finishes. A cancelled or failed load logs or returns here, and no atlas
	 * is built.
	 */
	private SkuDetailsRequest.RequestCallback finishCallback = new SkuDetailsRequest.RequestCallback() {
		@Override
		public void onFinish(RequestEvent event) {
			if (mainTask.isCancelled()) return;
			if (mainTask.getError() != null) {
				rs.lib.Log.info("TextureAtlasLoadTask error=" + mainTask.getError() + ", path=" + path);
				return;
			}
			
			// This task cannot finish while glTask is pending, so completion waits for the atlas
			// to be built on the renderer's thread.
			final ManualTask glTask = new ManualTask();
			glTask.setName("TextureAtlasLoadTask, glTask");
			TextureAtlasLoadTask.this.add(glTask);
			// Runs at once when already on the renderer's thread or when its controller is
			// stopped; otherwise it is queued.
			gl.getThreadController().runOrQueue(new Runnable() {
				public void run() {
					if (myIsCancelled) return;
					if (myIsDisposed) return;
					// requestAtlas may have built the atlas already.
					if (atlas == null) {
						AtlasDescriptor atlasDescriptor = binTask.getResult();
						atlas = createAtlas(atlasDescriptor);
						// The descriptor has been consumed, so the bin task is dropped from
						// mainTask.
						mainTask.remove(binTask);
						binTask = null;
					}
					glTask.done();
					gl = null;
				}
			});
		}
	};
	
	public TextureAtlasLoadTask(Renderer gl, String path) {
		this(gl, path, true);
		setName("TextureAtlasLoadTask, path=" + path);
	}
	
	public TextureAtlasLoadTask(Renderer gl, String path, boolean cache) {
		this.gl = gl;
		setPath(path);
		useCache = cache;
	}
	
	public TextureAtlasLoadTask(Renderer gl, Context context, int pngResId, int binResId) {
		this.gl = gl;
		this.context = context;
		pngResourceId = pngResId;
		binResourceId = binResId;
		setName("TextureAtlasLoadTask, pngResourceId=" + pngResourceId);
	}
	
	/**
	 * An existing atlas owns the texture, so disposing the atlas frees it. Without an atlas, any
	 * texture the task produced is disposed directly, and an unfinished load is cancelled first.
	 */
	protected void doDispose() {
		if (atlas != null) {
			if (atlas.getTexture() != null) {
				atlas.dispose();
			}
			atlas = null;
		}
		else {
			if (textureTask != null) {
				if (!textureTask.isFinished()) {
					textureTask.cancel();
				}
				BaseTexture baseTexture = textureTask.getTexture();
				if (baseTexture != null) {
					baseTexture.dispose();
				}
				textureTask = null;
			}
		}
		if (binTask != null) {
			if (!binTask.isFinished()) {
				binTask.cancel();
			}
			binTask = null;
		}
	}
	
	public void setPath(String value) {
		path = value;
        setName("TextureAtlasLoadTask, path=" + value);
	}
	
	protected void doInit() {
		imagePath = null;
		// Without a path, both a context and a png resource id are needed; otherwise no child
		// tasks are added.
		if (path == null) {
			if (this.context == null) return;
			if (pngResourceId == -1) return;
		}
		// A disposed renderer cancels the whole load.
		if (gl.isDisposed()) {
			cancel();
			return;
		}
		mainTask = new rs.lib.task.CompositeTask();
		mainTask.setName("TextureAtlasLoadTask.myMainTask");
		String p = path;
		String folder = null;
		// With dpiDirNames[dpiId] = D, the path "a/b/atlas" becomes "a/b/D/atlas", and "atlas"
		// becomes "D/atlas".
		if (dpiId != -1) {
			int i = p.lastIndexOf("/");
			if (i != -1) {
				folder = p.substring(0, i);
				p = p.substring(i + 1);
			}
			p = DeviceInfo.dpiDirNames[dpiId] + "/" + p;
			if (folder != null) {
				p = folder + "/" + p;
			}
		}
		if (p != null) {
			// The image is loaded with imageExtension. The .bin descriptor is always loaded.
			if (imageExtension != null) {
				imagePath = p + "." + imageExtension;
			}
			if (imagePath  != null) {
				textureTask = new TextureLoadTask(gl, imagePath, useCache);
				mainTask.add(textureTask);
			}
			// The descriptor path always uses ".bin", for example "a/b/D/atlas.bin".
			p = p + ".bin";
			binTask = new FlatBufferLoadTask<AtlasDescriptor>(p, useCache, new FlatBufferLoadTask.Parser() {
				
				@Override
				public Table parse(ByteBuffer bytes) {
					return parseBin(bytes);
				}
				
				public AtlasDescriptor parseBin(ByteBuffer bytes) {
					return AtlasDescriptor.getRootAsAtlasDescriptor(bytes);
				}
			});
			mainTask.add(binTask);
		}
		else if (context != null && pngResourceId != -1) {
			textureTask = new TextureLoadTask(gl, context, pngResourceId);
			mainTask.add(textureTask);
			
			binTask = new FlatBufferLoadTask<AtlasDescriptor>(context, binResourceId, new FlatBufferLoadTask.Parser() {
				@Override
				public Table parse(ByteBuffer bytes) {
					return parseBin(bytes);
				}
				
				public AtlasDescriptor parseBin(ByteBuffer bytes) {
					return AtlasDescriptor.getRootAsAtlasDescriptor(bytes);
				}
			});
			mainTask.add(binTask);
		}
		
		// The callback is attached before mainTask is added, so it fires once both children have
		// finished.
		mainTask.onFinishCallback = finishCallback;
		add(mainTask);
	}

	@Override
	protected void doFinish(RequestEvent event) {
		super.doFinish(event);
		if (rs.lib.Log.verbose) rs.lib.Log.info("TextureAtlasLoadTask.doFinish(), path=" + path + ", name=" + myName);
	}
	
	private TextureAtlas createAtlas(AtlasDescriptor descriptor) {
		BaseTexture baseTexture = textureTask.getTexture();
		// Clearing the task hands the texture to the atlas, so doDispose frees it through the
		// atlas and not a second time through the task.
		textureTask = null;
		if (null == baseTexture) rs.lib.Log.error("baseTexture is null");
		baseTexture.filtering = filtering;
		baseTexture.dpiId = dpiId;
		baseTexture.hackScale = hackScale;
		baseTexture.name = path;
		Map<String, TextureFrame> frames = new HashMap<String, TextureFrame> ();
		fillFrames(descriptor, frames);
		return new TextureAtlas(baseTexture, frames);
	}
	
	/**
	 * Reads each frame's rectangle from string fields parsed as floats. A frame name that repeats
	 * replaces the earlier frame. The pivot is set only when both pivotX and pivotY are non-empty.
	 */
	private void fillFrames(AtlasDescriptor descriptor, Map<String, TextureFrame> frames) {
		int n = descriptor.framesLength();
		TextureFrame frame;
		for (int i = 0; i < n; i++) {
			FrameDescriptor element = descriptor.frames(i);
			String key = element.name();
			frame = new TextureFrame(ObjectUtils.parseFloat(element.x()), ObjectUtils.parseFloat(element.y()), ObjectUtils.parseFloat(element.width()), ObjectUtils.parseFloat(element.height()));
			String x = !TextUtils.isEmpty(element.pivotX()) ? element.pivotX() : null;
			String y = !TextUtils.isEmpty(element.pivotY()) ? element.pivotY() : null;
			if (x != null && y != null) {
				frame.pivotX = ObjectUtils.parseFloat(x);
				frame.pivotY = ObjectUtils.parseFloat(y);
			}
			frames.put(key, frame);
		}
	}
	
	public interface ReadyListener {
		public void onReady(TextureAtlas atlas);
	}
	
	/**
	 * Reports the existing atlas, or null when either child has not succeeded. Otherwise it builds
	 * the atlas on the calling thread and stores it, so the runnable queued by finishCallback
	 * skips building again.
	 */
	public void requestAtlas(ReadyListener readyListener) {
		TextureAtlas readyAtlas = atlas;
		if (readyAtlas != null) {
			readyListener.onReady(readyAtlas);
			return;
		}
		if (!binTask.isSuccess()) {
			readyListener.onReady(null);
			return;
		}
		if (!textureTask.isSuccess()) {
			readyListener.onReady(null);
			return;
		}
		readyAtlas = createAtlas(binTask.getResult());
		mainTask.remove(binTask);
		binTask = null;
		textureTask = null;
		atlas = readyAtlas;
		readyListener.onReady(readyAtlas);
	}
	
	public TextureAtlas getAtlas() {
		return atlas;
	}

}
