/*
 * Copies bundled asset resources into a writable directory when that directory does not exist yet,
 * and reports failures as crash reports. CopyAssetsRes first reads the config asset named by
 * rnconfigPath to fill the static product map from its "products" array. It then copies
 * rn_config.json and each product's asset folder, with its drawable-mdpi subfolder, through
 * copyAssetFile. Every caught exception goes to sendException, which wraps the deepest stack trace
 * in JSON for CrashHandler. The asset reads and getAppLibDir all take their context from
 * JJUtil.getActivity.
 */
package cn.jj.base;

import android.content.Context;
import android.content.res.AssetManager;

import cn.jj.base.log.CrashHandler;
import cn.jj.base.log.JJLog;
import cn.jj.base.util.JJUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RnUpgradeManager {
    public static final String TAG = "Rn_UpgradeManager";
    /**
     * Maps product id to folder name, filled from the config's products array. The map is static,
     * so entries from earlier calls stay, and a repeated id overwrites the older name.
     */
    private static Map<Integer, String> mProductsMap = new HashMap<Integer, String>();
    /**
     * Name of the only subfolder that is descended into for each product; both the asset path and
     * the destination path use it.
     */
    public static String DRAWABLE_DIR_NAME =  "drawable-mdpi";


    /**
     * Does nothing for a null exception. When the exception has causes, only the innermost cause's
     * stack trace goes into msg, so the outer wrappers are left out of the report.
     */
    private static void sendException(String funname,String type,Exception eMsg) {

        if(eMsg == null)
        {
            return ;
        }
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        Throwable cause = eMsg.getCause();
        if (cause == null)
        {
            eMsg.printStackTrace(printWriter);
        }
        else
        {
            // Walks the cause chain to its end, keeping the last non-null link: A caused by B
            // caused by C prints C's trace.
            Throwable lastCause = cause;
            while (cause != null)
            {

                cause = cause.getCause();
                if (cause != null)
                {
                    lastCause = cause;
                }
            }
            lastCause.printStackTrace(printWriter);
        }
        String result = info.toString();
        printWriter.close();


        try {
            // The report carries module, funname, type and msg, is logged at error level, and is
            // then handed to CrashHandler with the current activity as context.
            JSONObject report = new JSONObject();
            report.put("module", "rn_upgrade");
            report.put("funname",funname);
            report.put("type",type);
            report.put("msg", result);
            JJLog.e("Java Error", "onSendLog In, log : " + report.toString());
            final Context context = JJUtil.getActivity();
            CrashHandler.sendCrashReportsToServer(context, report.toString());

        } catch (JSONException e) {
            e.printStackTrace();

            sendException("sendException","JSONException",e);
        }
    }

	//将文件夹下的所有文件复制到指定目录中
	public static boolean CopyAssetsRes(String assetPath,final String dstPath,String rnconfigPath)
	{
        // Returns true unless an IOException escapes or a file fails to copy. A failed config parse
        // is only reported, and the copy continues with whatever product names the map already
        // holds.
        boolean copySuccess = false;

        try
        {
            // If the asset can't be read, the returned string is empty, so the JSONObject
            // constructor throws and the catch below handles it.
            String configJson = getJsonFromAssetFile(rnconfigPath);
            JSONObject config = new JSONObject(configJson);
            JSONArray products = config.getJSONArray("products");

            final int length = products.length();
            for (int i = 0; i < length; i++) {
                JSONObject product = products.getJSONObject(i);
                // getInt and getString throw if a product lacks either field; the loop then stops,
                // keeping the products added before it.
                int productId = product.getInt("productId");
                String productname = product.getString("name");

                mProductsMap.put(productId, productname);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            JJLog.d(TAG, "getProductMap JSONException:" + e.toString());

            sendException("getProductMap","JSONException",e);
        }



        try
        {
            final Context context = JJUtil.getActivity();

            // Stays true when nothing is copied, so a destination that already exists reports
            // success.
            boolean allCopied = true;
            boolean existed = true;
            File dir = new File(dstPath);
            if (!dir.exists()) {
                existed = false;
                dir.mkdirs();
            }

            // Copying happens only when this call created the destination; if the directory was
            // already there, nothing is copied, whatever it holds.
            if (existed == false){
                AssetManager asset = context.getResources().getAssets();
                if (asset == null)
                {
                    return false;
                }

                //获取assets目录下的所有文件及目录名
                String[] rnappsFiles = asset.list(assetPath);
                String FileName;
                String filePath;
                for(int i = 0;i<rnappsFiles.length;i++)
                {
                    FileName = rnappsFiles[i];
                    // From the top-level asset listing only rn_config.json is copied; other
                    // entries there are skipped.
                    if(FileName.equals("rn_config.json"))
                    {
                        filePath = FileName;
                        allCopied &= copyAssetFile(asset,filePath,assetPath,dstPath);
                    }
                }

                for (Map.Entry<Integer, String> entry : mProductsMap.entrySet())
                {
                    String productName = entry.getValue();
                    // Paths are joined by plain concatenation, so dstPath must end with a
                    // separator: dstPath "/data/x/" and product "demo" give
                    // "/data/x/demo/drawable-mdpi".
                    String updateDir = dstPath + productName;
                    String ImgFileDirPath = updateDir+'/'+DRAWABLE_DIR_NAME;
                    //资源目录
                    String productAssetDir = assetPath+"/"+productName;
                    String ImgFileDir = productAssetDir+'/'+DRAWABLE_DIR_NAME;
                    // The product and image folders are created before any file is written, since
                    // FileOutputStream does not create parent directories.
                    File fileDir = new File(updateDir);
                    fileDir.mkdirs();
                    File imgFileDir = new File(ImgFileDirPath);
                    imgFileDir.mkdirs();
                    String[] Filelist = asset.list(productAssetDir);
                    for(int i = 0;i<Filelist.length;i++)
                    {
                        FileName = Filelist[i];
                        // Only the drawable-mdpi entry is treated as a folder whose files are
                        // copied one level down; any other entry is opened as a single file.
                        if(FileName.equals(DRAWABLE_DIR_NAME))
                        {
                            String imgFilelist[] = asset.list(ImgFileDir);
                            for(int j = 0;j<imgFilelist.length;j++)
                            {
                                // filePath is relative to both roots: copyAssetFile reads
                                // assetPath + "/" + filePath and writes dstPath + filePath.
                                filePath = productName+'/'+DRAWABLE_DIR_NAME+'/'+imgFilelist[j];
                                allCopied &= copyAssetFile(asset,filePath,assetPath,dstPath);
                            }
                        }
                        else
                        {
                            filePath = productName+'/'+FileName;
                            allCopied &= copyAssetFile(asset,filePath,assetPath,dstPath);
                        }
                    }
                }
            }
            copySuccess = allCopied;
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            sendException("RealCopyAssetsRes","IOException",e);
        }
        return copySuccess;
    }

    //复制文件
    private static boolean copyAssetFile(AssetManager asset,String inPath,String rootDir,String updateDir)
    {
        // Errors are reported here and the result is false. One failed file does not stop the rest
        // of the copy, but the caller's result is false.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // updateDir is joined directly to inPath, so it must end with a separator; the asset
            // side adds its own "/".
            String newFileNamePath = updateDir + inPath;

            is = asset.open(rootDir+"/"+inPath);

            fos = new FileOutputStream(new File(newFileNamePath));

            // Streams in 1 KB chunks until read returns -1, writing only the bytes actually read
            // on each pass.
            byte[] buffer = new byte[1024];

            int byteCount=0;

            while((byteCount=is.read(buffer))!=-1)
            {
                //将读取的输入流写入到输出流
                fos.write(buffer, 0, byteCount);
            }

            //刷新缓冲区
            fos.flush();
            is.close();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            JJLog.d(TAG, "copy_assetfile-IOException:" + e.toString());
            sendException("copyAssetFile","IOException",e);
            return false;
        } finally {
            // Closes what an error left open; closing twice does no harm.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 从asset路径下读取对应文件转换成String输出
     * @param fileName 路径名
     */

    public static String getJsonFromAssetFile(String fileName)
    {
        // Lines are appended without their line breaks, which JSON parsing tolerates. On a read
        // failure, whatever text was read so far, possibly none, is returned.
        StringBuilder sb = new StringBuilder();
        try
        {
            final Context context = JJUtil.getActivity();
            AssetManager am = context.getAssets();

            InputStream is = am.open(fileName);
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    is));
            String line;
            while ((line = bf.readLine()) != null)
            {
                sb.append(line);
            }
            is.close();
            bf.close();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            sendException("getJsonFromAssetFile","IOException",e);
        }

        return sb.toString();
    }


    public static void restartRNContext(String productName)
    {
    }

    public static String getAppLibDir(String productName)
    {
        Context context = JJUtil.getActivity();

        // getDir returns the app-private directory for this name and creates it if needed.
        File dir = context.getDir(productName, Context.MODE_PRIVATE);

        return dir.getPath();
    }


}
