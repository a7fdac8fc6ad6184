package norlezo;

import java.util.ArrayList;

import tcs.TagInputStream;
import tcs.TagOutputStream;
import tcs.TagStruct;

public final class SceneBundle extends TagStruct {
	static ArrayList<PhoneStyleInfo> items = new ArrayList<PhoneStyleInfo>();
	static {
		items.add(new PhoneStyleInfo());
	}

	static ArrayList<Integer> defaultIds = new ArrayList<Integer>();
	static {
		Integer ela = 0;
		defaultIds.add(ela);
	}

	public String name = "";

	public int mode = 0;

	public ArrayList<PhoneStyleInfo> itemList = null;

	public ArrayList<Integer> idList = null;

	public SceneBundle() {
	}


	@Override
	public void writeTo(TagOutputStream ost) {
		if (null != name)
			ost.writeString(name, 0);

		if (mode != 0)
			ost.writeInt(mode, 1);

		if (null != itemList)
			ost.writeList(itemList, 2);

		if (null != idList)
			ost.writeList(idList, 3);

	}

	@Override
	public TagStruct newInit() {
		return new SceneBundle();
	}

	@Override
	public void readFrom(TagInputStream ist) {
		name = ist.readString(0, false);
		mode = ist.readInt(mode, 1, false);
		itemList = (ArrayList<PhoneStyleInfo>) (ist.readObject(items, 2, false));

		idList = (ArrayList<Integer>) (ist.readObject(defaultIds, 3, false));

	}
}
