/*
 * Static helpers shared by the call-request screens. They provide string keys for extras and for
 * request or expiry tags, and selection lookups that mark one list entry as checked and return its
 * index. Other helpers read stored priority lists from JSON, map attachment file types and sizes,
 * set up TLS for HttpsURLConnection and OkHttp, and write log lines tagged with the caller's
 * location. A logout routine resets stored settings. The only mutable static is CALL_TYPE; the
 * attachment limit check reads the shared attachment list held by AttachmentsProperties, and
 * getSelectedCompany compares company numbers in the zero-padded form produced by getCompany.
 */
package com.branerix.ln.callrequests.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.branerix.authentication.AuthenticationManager;
import com.branerix.ln.callrequests.activities.BaseActivity;
import com.branerix.ln.callrequests.datamodels.Attachment;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.datamodels.CallRequestStatus;
import com.branerix.ln.callrequests.datamodels.Company;
import com.branerix.ln.callrequests.datamodels.ItemSerialNumber;
import com.branerix.ln.callrequests.datamodels.OrderItem;
import com.branerix.ln.callrequests.datamodels.PriorityEnum;
import com.branerix.ln.callrequests.datamodels.SoldToBP;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.mdm.MDMUtils;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.properties.AttachmentsProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    public static final String ACTIVITY_SETTINGS_RESULT_ACTION = "resultaction";
    public static final String COMPANY = "company";
    public static final String ACTION_CALL_MASTER_DATA = "MasterDataCall";
    public static final String ACTION_COMPANY_CHANGED = "compchanged";
    public static final String BUNDLE_EXTRA = "bundleExtra";
    public static final String BUNDLE_EXTRA_CALL_REQUEST_LIST = "bundleCallRequestList";
    /**
     * The only non-final static here, so its value is whatever any code assigned to it last.
     */
    public static String CALL_TYPE;
    public static final String REQUEST_TYPE_GET_USER_INFO = "getuserinfor";
    public static final String REQUEST_TYPE_COMPANY_LIST = "companyList";
    public static final String REQUEST_TYPE_DIAGNOSTICS = "diagnostics";
    public static final String REQUEST_TEST_CONNECTION = "test_connection_request";
    public static final String REQUEST_TYPE_NEW_GET = "newget";
    public static final String REQUEST_TYPE_SOLDTOBP_LIST= "soldToBPList";
    public static final String REQUEST_TYPE_SERIAL_SEARCH = "serialsearch";
    public static final String NEW_REQUEST_SEARCH_TYPE_SERIAL = "serial";
    public static final String REQUEST_TYPE_ITEM_SEARCH= "itemsearch";
    public static final String NEW_REQUEST_SEARCH_TYPE_ITEM = "item";
    public static final String EXPIRED_WHEN_FETCHING_ORDERS = "serord";
    public static final String EXPIRED_WHEN_FETCHING_ITEMS = "itemssearch";
    public static final String EXPIRED_WHEN_FETCHING_IDM = "fetch";
    public static final String EXPIRED_WHEN_FETCHING_USER = "userMingleCall";
    /**
     * These two expiry tags hold the same strings as REQUEST_TYPE_SOLDTOBP_LIST and
     * REQUEST_TYPE_COMPANY_LIST, so comparing a tag against either constant of a pair matches
     * both.
     */
    public static final String EXPIRED_WHEN_FETCHING_SOLDTOBP_LIST = "soldToBPList";
    public static final String EXPIRED_WHEN_FETCHING_COMPANY_LIST = "companyList";
    public static final String EXPIRED_WHEN_NEW_REQUEST_CREATION = "newrequestcreation";

    public static final String EXTRA_COMPANY = "extraCompany";
    public static final String EXTRA_SOLDTOBP = "extraSoldToBP";
    public static final String EXTRA_SERIAL = "extraSerial";
    public static final String EXTRA_PRIORITY = "userUrgency";

    /**
     * "%24" is the percent-encoded dollar sign, so these query strings are already escaped;
     * encoding them again would turn "%" into "%25".
     */
    public static final String attachmentsUploadURL = "bc?%24checkout=false";
    public static final String attachmentsDownLoadURL = "items/search?%24offset=0&%24limit=20";
    public static final String IMAGE_FILE_TYPE = ".jpeg";
    public static final String VIDEO_FILE_TYPE = ".mp4";
    private static final String DIRECTORY_SAVED_ATTACHMENTS = "DownloadedAttachments";
    public static final String DIRECTORY_TEMP_ATTACHMENTS = "attachments";
    public static final String DIRECTORY_TEMP_VIDEOS = "srvideos";

    /**
     * Returns true as soon as one entry's priority number equals priority. A null list, no match
     * or an exception while reading entries all give false; for example, numbers [2, 5] with
     * priority 5 give true, and with 3 give false.
     */
    public static boolean getSelectedHighMedPriority(ArrayList<CallRequestPriority> priorities, int priority){

        try {
            if (priorities != null) {
                for (int i = 0; i < priorities.size(); i++) {
                    if(priorities.get(i).getPriorityNumber()==priority){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Parses the stored high-priority JSON array; each object needs "id", "desc" and "prioEnum",
     * and prioEnum must be the exact name of a PriorityEnum constant or valueOf throws. A bad
     * entry ends the loop, and the entries collected before it are returned. Every returned
     * priority is marked checked.
     */
    public static ArrayList<CallRequestPriority> getSelectedHighPriorities(Context context){
        ArrayList<CallRequestPriority> priorities = new ArrayList<>();
        try {
            String jsonArray = SharedValues.getInstance(context).getSelectedHighPriorities();
            JSONArray array = new JSONArray(jsonArray);
            CallRequestPriority priority;
            JSONObject object;
            for(int i=0;i<array.length();i++){
                object = array.getJSONObject(i);
                priority = new CallRequestPriority();
                priority.isChecked = true;
                priority.priorityNumber = object.getInt("id");
                priority.priorityDescription = object.getString("desc");
                priority.priorityEnum = PriorityEnum.valueOf(object.getString("prioEnum"));

                // Entries stored under this key but tagged with another enum value are dropped
                // rather than returned.
                if(priority.priorityEnum== PriorityEnum.HIGH){
                    priorities.add(priority);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return priorities;
    }

    /**
     * Same parsing as getSelectedHighPriorities but keeps only MEDIUM entries; a parse failure
     * likewise returns the partial list built so far.
     */
    public static ArrayList<CallRequestPriority> getSelectedMediumPriorities(Context context){
        ArrayList<CallRequestPriority> priorities = new ArrayList<>();
        try {
            String jsonArray = SharedValues.getInstance(context).getSelectedMediumPriorities();
            JSONArray array = new JSONArray(jsonArray);
            CallRequestPriority priority;
            JSONObject object;
            for(int i=0;i<array.length();i++){
                object = array.getJSONObject(i);
                priority = new CallRequestPriority();
                priority.isChecked = true;
                priority.priorityNumber = object.getInt("id");
                priority.priorityDescription = object.getString("desc");
                priority.priorityEnum = PriorityEnum.valueOf(object.getString("prioEnum"));

                if(priority.priorityEnum== PriorityEnum.MEDIUM){
                    priorities.add(priority);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return priorities;
        }
        return priorities;
    }

    /**
     * The pattern has no zone or fraction, so the text is read as local time in the device's
     * default zone. DateFormat.parse(String) stops after the seconds field, so trailing text such
     * as ".000Z" is ignored. Unparseable text returns null.
     */
    public static Date getDateForString(String strDate){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Integer division truncates twice, giving whole mebibytes: 5,000,000 bytes gives 4882 then 4,
     * and anything under 1,048,576 bytes gives 0.
     */
    public static long getFileSize(long bytes) {
        return bytes/1024/1024;
    }

    /**
     * Groups are tested in order (text, pdf, png, jpeg, then video), and contains() matches
     * anywhere in the name, so the first group that occurs wins: "txt_photo.png" gives
     * "text/plain". Matching is case-sensitive, so "PHOTO.JPG" gives "". Unknown names also give
     * "", and ".docx" maps to "text/plain". fileName must not be null.
     */
    public static String getFileType(String fileName){

        if(fileName.endsWith(".txt") || fileName.endsWith(".docx") || fileName.contains("docx") || fileName.contains("txt")){
            return "text/plain";
        }

        if(fileName.endsWith(".pdf") || fileName.contains("pdf")) {
            return "application/pdf";
        }

        if(fileName.endsWith(".png") || fileName.contains("png")) {
            return "image/png";
        }

        if(fileName.endsWith(".jpg") || fileName.endsWith("jpeg") || fileName.contains("jpeg") || fileName.contains("jpg")) {
            return "image/jpeg";
        }

        if(fileName.endsWith("mp4") || fileName.contains("mp4")) {
            return "video/mp4";
        }

        if(fileName.endsWith("webm") || fileName.contains("webm")) {
            return "video/webm";
        }

        if(fileName.endsWith("mkv") || fileName.contains("mkv")) {
            return "video/mkv";
        }

        if(fileName.endsWith("3gp") || fileName.contains("3gp")) {
            return "video/3gp";
        }


        return "";
    }

    /**
     * Trims and zero-pads to four characters only when the number is shorter than four and does
     * not already start with "0": "7" gives "0007", "42" gives "0042" and "123" gives "0123",
     * while "07" stays "07". Null or blank input is returned untouched and untrimmed. Each call
     * writes a debug log line.
     */
    public static String getCompany(String company) {
        if(company != null && !TextUtils.isEmpty(company.trim())) {
            company = company.trim();
            // Left-pad short company numbers with zeros to four digits
            if (company.length() < 4 && !company.startsWith("0")) {
                switch (company.length()) {
                    case 1:
                        company = "000" + company;
                        break;
                    case 2:
                        company = "00" + company;
                        break;
                    // Only length 3 reaches here, because length is below 4 and the string is
                    // non-empty.
                    default:
                        company = "0" + company;
                        break;
                }
            }
        }
        trackLogThread("Company          " + company);
        return company;
    }

    /**
     * Clears isChecked on every company, then checks each whose padded number equals extraCompany.
     * With duplicates, every match stays checked and the last index is returned. Returns -1 when
     * nothing matches or either argument is null. Only the list side is padded, so extraCompany
     * must already be in four-digit form, e.g. "0042" matches a stored "42".
     */
    public  static int getSelectedCompany(ArrayList<Company> companies, String extraCompany){
        int selectedPosition = -1;
        try {
            if (companies != null && extraCompany != null) {
                for (int i = 0; i < companies.size(); i++) {
                    companies.get(i).isChecked = false;
                    if(getCompany(companies.get(i).companyNumber).equals(extraCompany)){
                        companies.get(i).isChecked = true;
                        selectedPosition = i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  selectedPosition;
    }

    /**
     * Exact, case-sensitive match on businessPartnerCode. A null code in the list throws, and the
     * catch returns whatever index was found before it, with earlier entries already unchecked.
     * With duplicates, the last match's index is returned.
     */
    public static int getSelectedSoldToBP(ArrayList<SoldToBP> soldToBPList, String extraSoldToBP){
        int selectedPosition = -1;
        try {
            if (soldToBPList != null && extraSoldToBP != null) {
                for (int i = 0; i < soldToBPList.size(); i++) {
                    soldToBPList.get(i).isChecked = false;
                    if(soldToBPList.get(i).businessPartnerCode.equals(extraSoldToBP)){
                        soldToBPList.get(i).isChecked = true;
                        selectedPosition = i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  selectedPosition;
    }

    /**
     * Reverse of getFileType's video branch: only these four exact MIME strings map to an
     * extension, and anything else gives "". Switching on a null String throws
     * NullPointerException.
     */
    public static String getVideoFileExtension(String fileType){
        String extension;
        switch (fileType){
            case "video/mp4":
                extension = ".mp4";
                break;

            case "video/webm":
                extension = ".webm";
                break;

            case "video/mkv":
                extension = ".mkv";
                break;

            case "video/3gp":
                extension = ".3gp";
                break;

            default:
                extension = "";
                break;
        }
        return extension;
    }

    /**
     * Looks up the status list cached in ApplicationProperties by case-insensitive id and returns
     * the first match. It returns null when none matches or the cache is empty, for example after
     * clearPreferences has cleared it. A null statusId throws.
     */
    public static CallRequestStatus getStatus(String statusId, Context context){
        ArrayList<CallRequestStatus> statuses = ApplicationProperties.getInstance(context).getStatuses();
        if(statuses != null && statuses.size()> 0) {
            for (int i = 0; i < statuses.size(); i++) {
                if (statusId.equalsIgnoreCase(statuses.get(i).getStatusId())) {
                    return statuses.get(i);
                }
            }
        }
        return null;
    }

    /**
     * True only when the system reports an active network that is connected; this says nothing
     * about whether the server can be reached.
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return  networkInfo!=null && networkInfo.isConnected();
    }

    /**
     * Null key and trust managers make the context use the provider's defaults. Installing its
     * factory changes the process-wide default for every HttpsURLConnection opened after this
     * call, but not for connections that already exist.
     */
    public static void sslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {

        // Use the platform's default trust managers
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, null, new java.security.SecureRandom());

        HttpsURLConnection.setDefaultSSLSocketFactory(
                sslContext.getSocketFactory());


        // Captured before the replacement, so the wrapper below delegates to the previous verifier
        // and hostname checks behave as before. Calling this method again wraps the earlier
        // wrapper.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();


        final HostnameVerifier hostnameVerifier = new HostnameVerifier() {

            @Override
            public boolean verify(final String hostname, final SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }

        };
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

    }

    /**
     * Builds a new client on each call. init with a null KeyStore loads the system's default
     * trusted certificates. OkHttp needs the trust manager that matches the socket factory, so the
     * first manager is cast to X509TrustManager. Any setup failure is rethrown unchecked.
     */
    public static OkHttpClient getOkHttpClient() {
        try {
            // Use the platform's default trust managers
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustManagers[0]);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads with the platform default charset and appends "\n" after every line, so line endings
     * become "\n" and a non-empty result always ends with one: "a\r\nb" gives "a\nb\n". The stream
     * is closed in every case, and a read error returns the text gathered so far.
     */
    public static String getStringFromStream(final InputStream inputStream){
        final StringBuilder stringBuilder = new StringBuilder();
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Any failure gives null. Invalid Base64 throws from decode, and bytes that are not an image
     * make decodeByteArray return null, so getWidth throws; both are caught.
     */
    public static Bitmap getBitMapImageFromString(String stringBitmap){
        try {
            byte[] imageAsBytes = Base64.decode(stringBitmap, Base64.DEFAULT);

            Bitmap bitmapImg =BitmapFactory.decodeByteArray(imageAsBytes,0, imageAsBytes.length);

            return Bitmap.createScaledBitmap(bitmapImg, bitmapImg.getWidth(), bitmapImg.getHeight(), false);
        }catch (Exception e){
            e.getMessage();
        }
        return null;
    }

    /**
     * "logcat -d" dumps the current log buffer and exits. Its output is gathered, encrypted with
     * EncryptionUtils.encrypt, and written over "logcat.txt" in the public Documents folder. The
     * report flag is set after the try, so it is also set when an IOException stopped the dump
     * part-way.
     */
    public static void createLogFile(Context context) {

        StringBuilder log = new StringBuilder();
        InputStream inputStream = null;
        Utils.trackLogThread("log file creation started");

        try {
            String[] CMD_LINE_GET_LOG_INFO = {"logcat", "-d"};

            Process process = Runtime.getRuntime().exec(CMD_LINE_GET_LOG_INFO);
            inputStream = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append("\n");
            }

            String encryptedString = EncryptionUtils.encrypt(log.toString());

            File file;
            File mediaStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            // mkdir creates only the last folder level, and its result is not checked; a failure
            // surfaces as an IOException when the file is opened.
            if (!mediaStorage.exists()) {
                mediaStorage.mkdir();
            }

            file = new File(mediaStorage.getAbsolutePath(), "logcat" + ".txt");

            // try-with-resources closes the writer and its file stream even when write throws.
            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file))) {
                outputStreamWriter.write(encryptedString);
            }
            Utils.trackLogThread("log file created");

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ApplicationProperties.getInstance(context).setIsReportGenerated(true);

    }

    public static String ignoreSpecialCharacters(String text){
        String[] specialCharacters = new String[]{"&", "<", ">"};
        String result = "";
        // Ampersand is escaped first, so the "&" in "&lt;" and "&gt;" added later is not escaped
        // again. For example, "a<b&c" becomes "a&lt;b&amp;c". A null text throws.
        for(int i = 0; i < specialCharacters.length; i++){
            // Each pass works on the output of the previous one, because text is reassigned to
            // result after every replacement; result is only read right after it is set.
            if(text.contains(specialCharacters[i])){
                if(specialCharacters[i].equals("&")){
                    result = text.replace(specialCharacters[i], "&amp;");;
                }else if(specialCharacters[i].equals("<")){
                    result = text.replace(specialCharacters[i], "&lt;");
                }else if(specialCharacters[i].equals(">")){
                    result = text.replace(specialCharacters[i], "&gt;");
                }else if(specialCharacters[i].equals("'")){
                    result = text.replace(specialCharacters[i], "&apos;");
                }else if(specialCharacters[i].equals("\"")){
                    result = text.replace(specialCharacters[i], "&quot;");
                }

                text = result;
            }
        }

        return text;
    }

    /**
     * monthNum is 1 to 12 and is formatted as the full month name in the default locale, with the
     * first letter upper-cased, since some locales give lowercase names. 0 gives the current
     * month. Calendar is lenient, so 13 becomes month index 12 and rolls over to January.
     */
    public static String getMonthNameFromNumber(int monthNum){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
        if(monthNum != 0){
            int month = monthNum - 1;
            // Avoid rolling over into the next month on days the target month lacks
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, month);
        }
        String month_name = month_date.format(calendar.getTime());
        return month_name.substring(0, 1).toUpperCase() + month_name.substring(1);
    }

    /**
     * The empty header map is passed to setDataSource together with the URL. getFrameAtTime may
     * return null when no frame can be extracted. Any exception is rethrown as a Throwable
     * carrying its message, and the retriever is released in finally on both paths.
     */
    public static Bitmap getFrameFromVideoUrl(String videoUrl) throws Throwable {
        MediaMetadataRetriever retriever = null;
        Bitmap bitmap = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoUrl, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        }
        catch (Exception ex) {
            ex.printStackTrace();

            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"+ ex.getMessage());

        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }
        return bitmap;
    }

    /**
     * Decodes a local file path into a MINI_KIND-sized thumbnail; the result may be null when the
     * file cannot be read as video.
     */
    public static Bitmap getFrameFromVideoLocal(String path){
       return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * The buffer is sized by available(), which for a file stream is the bytes left from the
     * current position. Base64.DEFAULT inserts a line break every 76 output characters. On
     * IOException the result is "".
     */
    public static String getBase64String(FileInputStream inputStream, File file){
        String base64String = "";
        try {

            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, buffer.length);
            // Callers hand in a stream opened for this read alone.
            inputStream.close();
            base64String = Base64.encodeToString(buffer, Base64.DEFAULT);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64String;
    }

    /**
     * size must use the same unit as Attachment.getFileSize, since the two are summed. The limit
     * is exceeded only above 50: 30 stored plus 25 gives 55 and true, while exactly 50 gives
     * false. The cast to int truncates sizes beyond int range.
     */
    public static boolean isLimitExceeded(long size){
        int currentFileSize  = (int) size;
        int totalFileSize = getAllFilesSize();

        int total = totalFileSize+currentFileSize;
        if(total>50){
            return true;
        }
        return false;
    }

    /**
     * Sums the attachments currently held in the shared AttachmentsProperties list; an empty list
     * gives 0.
     */
    private static int getAllFilesSize() {
        int fileSize = 0;

        for (Attachment attachment : AttachmentsProperties.getINSTANCE().getAttachmentsList()) {
            fileSize = fileSize + attachment.getFileSize();
        }

        return fileSize;
    }

    /**
     * In a new Throwable's trace, index 0 is this method and index 1 its caller, so the tag reads
     * "File.java - method - line" for the calling site.
     */
    public static void trackLog(String log){
        final StackTraceElement[] stackTraceElements = new Throwable().fillInStackTrace().getStackTrace();
        String loc = stackTraceElements[1].getFileName()+" - "+stackTraceElements[1].getMethodName()+" - "+stackTraceElements[1].getLineNumber();
        Log.d(loc,log);
    }

    /**
     * Index 3 is taken as the caller, because Thread.getStackTrace on the runtime here places
     * internal frames and this method in the first slots. A stack too short for that index throws,
     * which is caught, so nothing is logged.
     */
    public static void trackLogThread(String log){
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

            String loc = stackTrace[3].getClassName()+" - "+stackTrace[3].getMethodName()+" - "+stackTrace[3].getLineNumber();
            Log.d(loc, log);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets cached ApplicationProperties and stored SharedValues to logged-out defaults, then
     * ends the authentication session. Steps run in order, and the first exception skips all later
     * ones, so a failure leaves a partly cleared state. The refresh token is read only at the last
     * step, after removeAccessToken, so logout relies on it still being stored then.
     */
    public static void clearPreferences(Context context){
        try {
            Utils.trackLogThread("clearUserSettingsData called");
            ApplicationProperties.getInstance(context).setInitialDataSet(true);
            // Clears the cached lists in place, so getStatus returns null for every id afterwards.
            // A null list throws here and skips every following reset.
            ApplicationProperties.getInstance(context).getStatuses().clear();
            ApplicationProperties.getInstance(context).getPriorities().clear();

            ApplicationProperties.getInstance(context).setCompany(null);
            ApplicationProperties.getInstance(context).setCompanyFromSettings(null);
            ApplicationProperties.getInstance(context).setLoggedInUserName("");
            ApplicationProperties.getInstance(context).setPriorityFromRes(-1);
            ApplicationProperties.getInstance(context).getCallArray().clear();
            ApplicationProperties.getInstance(context).setIsLoggedOut(true);
            ApplicationProperties.getInstance(context).setMonth(0);
            ApplicationProperties.getInstance(context).setYear(0);
            XMLParser.getInstance(context).getShowModels().clear();
            SharedValues.getInstance(context).removeCompany();
            SharedValues.getInstance(context).saveSelectedHighPriorities(new JSONArray());
            SharedValues.getInstance(context).saveSelectedMediumPriorities(new JSONArray());
            SharedValues.getInstance(context).setSoldToBP(null);
            SharedValues.getInstance(context).setDebugEnabled(false);
            SharedValues.getInstance(context).setQualityPosition(0);
            SharedValues.getInstance(context).removeAccessToken();
            SharedValues.getInstance(context).setAnalyticsUser(null);
            // Analytics is switched back on only when the app does not run as a work-profile app;
            // otherwise the stored setting is left as it was.
            if (!MDMUtils.isWorkProfileApp(context)){
                SharedValues.getInstance(context).setAnalytics(true);
            }
            if(AuthenticationManager.getInstance(context).isPrivateModeAuthentication(context)){
                AuthenticationManager.getInstance(context).clearAll(context);
            }
            AuthenticationManager.getInstance(context).logoutFromCurrentSession(context,SharedValues.getInstance(context).getRefreshToken(),null);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty title or message is left off the dialog. The listener receives true for the positive
     * button and false for the negative one, and a null listener is allowed. Any exception while
     * building or showing the dialog is swallowed, so nothing appears.
     */
    public static void showAlert(Context context, String title, String message, String positiveButton, String negativeButton, final BaseActivity.AlertDialogClickListener listener){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if(!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if(!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }
            // The dialog cannot be dismissed by back or an outside tap, so the user must press a
            // button; the negative button appears only when negativeButton is non-empty.
            builder.setCancelable(false);
            builder.setPositiveButton(positiveButton, (dialog, which) -> {
                if(listener!= null){
                    listener.onDialogButtonClick(true);
                }
                dialog.dismiss();
            });
            if(!TextUtils.isEmpty(negativeButton)) {
                builder.setNegativeButton(negativeButton, (dialog, which) -> {
                    if(listener!= null){
                        listener.onDialogButtonClick(false);
                    }
                    dialog.dismiss();
                });
            }

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same select-and-clear scheme as getSelectedCompany but compares int numbers, so only the
     * list needs a null check. With duplicates, the last matching index is returned and -1 when
     * none matches.
     */
    public static int getSelectedPriority(ArrayList<CallRequestPriority> priorities, int extraPriority){
        int selectedposition= -1;
        try {
            if (priorities != null) {
                for (int i = 0; i < priorities.size(); i++) {
                    priorities.get(i).isChecked = false;
                    if(priorities.get(i).getPriorityNumber()==extraPriority){
                        priorities.get(i).isChecked = true;
                        selectedposition = i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedposition;
    }

    /**
     * Exact match on serial number. A null serial in the list throws, and the index found before
     * it is returned, with earlier entries already unchecked.
     */
    public static int getSelectedSerialNumber(ArrayList<ItemSerialNumber> serialNumList, String serialNumber) {
        int selectedposition = -1;
        try {
            if (serialNumList != null && serialNumber != null) {
                for (int i = 0; i < serialNumList.size(); i++) {
                    serialNumList.get(i).isChecked = false;
                    if (serialNumList.get(i).getSerialNumber().equals(serialNumber)) {
                        serialNumList.get(i).isChecked = true;
                        selectedposition = i;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  selectedposition;
    }

    /**
     * Exact, case-sensitive match on item name. Each matching entry is checked, the last match's
     * index is returned, and -1 is returned when there is no match or an argument is null.
     */
    public static int getSelectedItem(ArrayList<OrderItem> itemList, String itemName) {
        int selectedposition = -1;
        try {
            if (itemList != null && itemName != null) {
                for (int i = 0; i < itemList.size(); i++) {
                    itemList.get(i).isChecked = false;
                    if(itemList.get(i).getItemName().equals(itemName)){
                        itemList.get(i).isChecked = true;
                        selectedposition = i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  selectedposition;
    }
}
