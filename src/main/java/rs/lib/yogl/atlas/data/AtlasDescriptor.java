/*
 * Reads the root table of a FlatBuffers buffer and gives indexed access to its frame entries.
 */
package rs.lib.yogl.atlas.data;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * FlatBuffers table of the schema
 * <pre>
 * table AtlasDescriptor { frames:[FrameDescriptor]; }
 * root_type AtlasDescriptor;
 * </pre>
 */
public final class AtlasDescriptor extends Table {
	public static AtlasDescriptor getRootAsAtlasDescriptor(ByteBuffer bb) {
		bb.order(ByteOrder.LITTLE_ENDIAN);
		AtlasDescriptor result = new AtlasDescriptor();
		// The root offset is stored at the buffer's current position and counts from it.
		result.__reset(bb.getInt(bb.position()) + bb.position(), bb);
		return result;
	}

	public FrameDescriptor frames(int j) {
		// Offset 4 is the vtable slot of the first field, frames; 0 means the field is absent.
		int o = __offset(4);
		if (o == 0) return null;
		FrameDescriptor frame = new FrameDescriptor();
		frame.__init(__indirect(__vector(o) + j * 4), bb);
		return frame;
	}

	public int framesLength() {
		int o = __offset(4);
		return o != 0 ? __vector_len(o) : 0;
	}
}
