/*
 * Builds content-provider URIs and names the tables and columns they address. getPkgProviderAuthor
 * reads the "provider.authorities" entry from this package's manifest meta-data and appends
 * ".content" to form the authority. getContentUri then joins the scheme, that authority and a
 * table name, so callers fetch the authority first and pass it in. The nested column classes each
 * give a table name, its columns, a newest-first sort order, a one-placeholder selection and a
 * projection.
 */
package cn.jj.base.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.jj.base.log.JJLog;

public class Provider {
	
	private static final String TAG = "Provider";
	
	public static final String PREFIX = "content://";
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + "cn.jj.content";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "cn.jj.content";
    
	public static String getPkgProviderAuthor(Context context){
		// Stays empty when the lookup fails: missing meta-data makes metaData null, and a missing
		// key makes getString return null so the StringBuilder constructor throws; both exceptions
		// are caught here.
		String authority = "";
		try{
			ApplicationInfo appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
			String authorities = appInfo.metaData.getString("provider.authorities");
			authority = new StringBuilder(authorities).append(".content").toString();
			JJLog.i(TAG, "ProviderInfo = " + authority);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return authority;
	}
	
	public static Uri getContentUri(String author, String tableName){
		return Uri.parse(PREFIX + author + "/" + tableName);
	}
	
    public static final class LocalDataColumns implements BaseColumns {
    	public static final String TABLE_NAME = "localdatas";
    	public static final String KEY = "key";
    	public static final String VALUE = "value";
    	public static final String DEFAULT_SORT_ORDER = "_id desc";
    	/**
    	 * The "?" is bound from the query's selection arguments, so a key value needs no quoting
    	 * or escaping.
    	 */
    	public static final String WHERE_KEY_IS = KEY + "=?";
    	
    	/**
    	 * Projection of the two data columns only; the _id column inherited from BaseColumns is
    	 * left out.
    	 */
    	public static final String[] ALL = new String[] {KEY, VALUE};
    }
    
    public static final class AllDataColumns implements BaseColumns {
    	public static final String TABLE_NAME = "alldatas";
    	public static final String KEY = "key";
    	public static final String VALUE = "value";
    	public static final String DEFAULT_SORT_ORDER = "_id desc";
    	public static final String WHERE_KEY_IS = KEY + "=?";
    	
    	public static final String[] ALL = new String[] {KEY, VALUE};
    }
    
    public static final class LoginDataColumns implements BaseColumns {
    	public static final String TABLE_NAME = "logindatas";
    	public static final String NAME = "name";
    	public static final String PASSWORD = "password";
    	public static final String DEFAULT_SORT_ORDER = "_id desc";
    	public static final String WHERE_NAME_IS = NAME + "=?";
    	
    	public static final String[] ALL = new String[] {NAME, PASSWORD};
    }


}
