/*
 * A scene query response holding a result code and three typed lists under tags 0 to 3; lists that
 * are null are not written.
 */
package norlezo;

import java.util.ArrayList;

import tcs.BaseStruct;
import tcs.StructReader;
import tcs.StructWriter;

/**
 * 场景查询返回
 */
public final class SceneListResponse extends BaseStruct {

    public SceneListResponse() {
        result = 0;
        phoneTemplates = null;
        smsTemplates = null;
        styles = null;
    }

    @Override
    public BaseStruct newInit() {
        return new SceneListResponse();
    }

    public int result;
    public ArrayList<SceneBundle> phoneTemplates;
    public ArrayList<SceneItem> smsTemplates;
    public ArrayList<SceneRecord> styles;

	@Override
	public void writeTo(StructWriter _os) {

		if( result != 0 )
			_os.writeInt( result, 0 );
		
		if( phoneTemplates != null )
			_os.writeList( phoneTemplates, 1 );
		
		if( smsTemplates != null )
			_os.writeList( smsTemplates, 2 );
		
		if( styles != null )
			_os.writeList( styles, 3 );

	}

	/**
	 * Static one-element lists of each element type are shared by every instance and handed to
	 * readObject for tags 1 to 3, one per list field.
	 */
	static ArrayList<SceneBundle> defaultBriefs = new ArrayList<SceneBundle>();

	static
	{
		SceneBundle item = new SceneBundle();
		defaultBriefs.add( item );
	}
	
	static ArrayList<SceneItem> defaultItems;

	static
	{
		defaultItems = new ArrayList<SceneItem>();
		SceneItem item = new SceneItem();
		defaultItems.add( item );
	}
	
	static ArrayList<SceneRecord> defaultExtras;

	static
	{
		defaultExtras = new ArrayList<SceneRecord>();
		SceneRecord item = new SceneRecord();
		defaultExtras.add( item );
	}
	

	@Override
	public void readFrom(StructReader _is) {

		result = _is.readInt( result, 0, false );
		// Each result is cast unchecked to the list type that matches the sample list passed for
		// that tag.
		phoneTemplates = (ArrayList<SceneBundle>)_is.readObject( defaultBriefs, 1, false );
		smsTemplates = (ArrayList<SceneItem>)_is.readObject( defaultItems, 2, false );
		styles = (ArrayList<SceneRecord>)_is.readObject( defaultExtras, 3, false );

	}

}
