/*
 * Tagged record holding an id, a type, a string payload and start and end times under tags 0 to 4.
 * Int fields at zero are skipped on write, and the payload is written unless null. Reading passes
 * each int field's current value as the default for a missing tag.
 */
package norlezo;

import tcs.TagInputStream;
import tcs.TagOutputStream;
import tcs.TagStruct;

public final class SceneRecord extends TagStruct {

	public int id = 0;

	public int type = 0;

	public String payload = "";

	public int startTime = 0;

	public int endTime = 0;

	public SceneRecord() {
	}

	@Override
	public void writeTo(TagOutputStream ost) {
		if (id != 0)
			ost.writeInt(id, 0);

		if (type != 0)
			ost.writeInt(type, 1);

		if (null != payload)
			ost.writeString(payload, 2);

		if (startTime != 0)
			ost.writeInt(startTime, 3);

		if (endTime != 0)
			ost.writeInt(endTime, 4);
	}

	@Override
	public TagStruct newInit() {
		return new SceneRecord();
	}

	@Override
	public void readFrom(TagInputStream ist) {
		id = ist.readInt(id, 0, false);

		type = ist.readInt(type, 1, false);

		// Unlike the int reads, this one gets no default value from the field.
		payload = ist.readString(2, false);

		startTime = ist.readInt(startTime, 3, false);

		endTime = ist.readInt(endTime, 4, false);
	}

}
