package norlezo;

import tcs.TagInputStream;
import tcs.TagOutputStream;
import tcs.TagStruct;

public final class PhoneStyleInfo extends TagStruct {

	public int min = 0;

	public int max = 0;

	public int step = 0;

	public PhoneStyleInfo() {
	}

	@Override
	public TagStruct newInit() {
		return new PhoneStyleInfo();
	}

	@Override
	public void writeTo(TagOutputStream ost) {
		if (min != 0)
			ost.writeInt(min, 0);

		if (max != 0)
			ost.writeInt(max, 1);

		if (step != 0)
			ost.writeInt(step, 2);
	}

	@Override
	public void readFrom(TagInputStream ist) {
		min = ist.readInt(min, 0, false);

		max = ist.readInt(max, 1, false);

		step = ist.readInt(step, 2, false);
	}
}
