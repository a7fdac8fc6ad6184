package norlezo;

import tcs.TagInputStream;
import tcs.TagOutputStream;
import tcs.TagStruct;

public final class SceneRecord extends TagStruct {

	public int id = 0;

	public int type = 0;

	public String payload = "";

	public int extraA = 0;

	public int extraB = 0;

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

		if (extraA != 0)
			ost.writeInt(extraA, 3);

		if (extraB != 0)
			ost.writeInt(extraB, 4);
	}

	@Override
	public TagStruct newInit() {
		return new SceneRecord();
	}

	@Override
	public void readFrom(TagInputStream ist) {
		id = ist.readInt(id, 0, false);

		type = ist.readInt(type, 1, false);

		payload = ist.readString(2, false);

		extraA = ist.readInt(extraA, 3, false);

		extraB = ist.readInt(extraB, 4, false);
	}

}
