package rs.lib.yogl.atlas.data;

import com.google.flatbuffers.Table;

/**
 * FlatBuffers table of the schema
 * <pre>
 * table FrameDescriptor { name:string; x:string; y:string; width:string; height:string;
 *     pivotX:string; pivotY:string; }
 * </pre>
 */
public final class FrameDescriptor extends Table {
	public void __init(int i, java.nio.ByteBuffer bb) {
		__reset(i, bb);
	}

	private String field(int slot) {
		int o = __offset(4 + 2 * slot);
		return o != 0 ? __string(o + bb_pos) : null;
	}

	public String name() { return field(0); }
	public String x() { return field(1); }
	public String y() { return field(2); }
	public String width() { return field(3); }
	public String height() { return field(4); }
	public String pivotX() { return field(5); }
	public String pivotY() { return field(6); }
}
