/*
 * Tagged record holding a label, kind, priority, count and version under tags 0 to 4. kind is
 * always written and is the only field read with true. The other fields are written only when not
 * zero or not null, and on read they keep their current value when the tag is missing.
 */
package norlezo;

import tcs.TagInputStream;
import tcs.TagOutputStream;
import tcs.TagStruct;

public final class SceneSettings extends TagStruct {

	public String label = "";

	public int kind = 0;

	public int priority = 0;

	public int count = 0;

	public int version = 0;

	public SceneSettings() {
	}

	@Override
	public void writeTo(TagOutputStream ost) {
		if (null != label)
			ost.writeString(label, 0);

		// Written even at zero, to match the read with true in readFrom.
		ost.writeInt(kind, 1);
		if (priority != 0)
			ost.writeInt(priority, 2);

		if (count != 0)
			ost.writeInt(count, 3);

		if (version != 0)
			ost.writeInt(version, 4);

	}


	@Override
	public TagStruct newInit() {
		return new SceneSettings();
	}

	@Override
	public void readFrom(TagInputStream ist) {
		label = ist.readString(0, false);

		// The only read in this record passed true, to match the write of kind that has no
		// condition.
		kind = ist.readInt(kind, 1, true);

		priority = ist.readInt(priority, 2, false);

		count = ist.readInt(count, 3, false);

		version = ist.readInt(version, 4, false);
	}
}
