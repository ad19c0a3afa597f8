/*
 * Delivers a sample report to a helper app (the "sec app") that runs inside a privacy-sandbox
 * platform service reached through a content provider. startTransfer first checks that the
 * platform exposes that provider. If a SampleData binder is already cached, it sends the report at
 * once. Otherwise it queries the installed package and then either installs the zip bundled in
 * assets or refreshes permission rules, and registers an event listener. Event 0x1001 starts a
 * bind; the binder callback caches the interface, and startTransferInner sends the JSON report.
 * The transferBusy flag stops overlapping runs, and binder-death handlers clear the cached
 * interfaces so the next run reconnects.
 */
package app.sample;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.oplus.datamap.tansfer.PermissionAbility;
import com.oplus.datamap.tansfer.PermissionConfig;
import com.oplus.privacysandbox.CalleeInfo;
import com.oplus.privacysandbox.PAInfo;
import com.oplus.privacysandbox.PAInfoFilter;

import config.ConfigReader;
import app.prefs.util.SharedPreferencesUtil;
import app.securepay.main.RawIds;
import app.securepay.main.SampleData;
import app.util.LogUtil;
import app.util.TrackUtil;

import mibedex.ipc.ConnectCallback;
import mibedex.ipc.EventListener;
import mibedex.ipc.InstallCallback;
import mibedex.ipc.Sandbox;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferManager {

    /**
     * Cached platform interface. getIPsmApi's callers assign it, and onSandboxBinderDied clears
     * it.
     */
    private Sandbox psmApi;

    /**
     * Set in onBinderReceived. While it is non-null, startTransfer skips the query, install and
     * bind steps and calls startTransferInner directly.
     */
    private SampleData sampleDataApi;

    private final Context context;

    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile TransferManager instance;

    /**
     * Group 1 captures the digits used as the bundled version code; for example "secApp_12.zip"
     * gives 12. find() accepts the pattern anywhere inside an asset name.
     */
    private final Pattern versionPattern = Pattern.compile("secApp_(\\d+).zip");

    /**
     * Name of the matched asset, also used as the file name in the data dir; it stays null if no
     * asset matched.
     */
    private String secAppFileName;

    /**
     * startTransfer sets this to true when a run begins, and each path that ends a run resets it.
     * A startTransfer call made while it is true returns without doing anything.
     */
    private final AtomicBoolean transferBusy = new AtomicBoolean(false);

    /**
     * Bundled version code, 0 when no asset matched. startTransfer compares it with the installed
     * version to decide whether to reinstall.
     */
    private int localVersionCode = 0;


    /**
     * 连接回调
     */
    private final ConnectCallback binderCallback = new ConnectCallback.ConnectCallbackStub() {

        /**
         * 失败回调
         *
         * @param calleeInfo pa对象
         * @param cod 错误码
         * @param msg 错误原因
         */
        @Override
        public void onFailed(CalleeInfo calleeInfo, int cod, String msg) {
            LogUtil.error(TransferManager.class.getSimpleName(), "getBinder onError,msg:" + cod + msg);
            // Resetting the flag lets a later startTransfer retry the bind.
            transferBusy.set(false);
        }

        @Override
        public void onConnected(CalleeInfo calleeInfo) {
            LogUtil.error(TransferManager.class.getSimpleName(), "getBinder onDeath,msg:");
            // Only ends the run; the report is sent from onBinderReceived.
            transferBusy.set(false);
        }

        @Override
        public void onBinderReceived(CalleeInfo calleeInfo, IBinder iBinder) {
            LogUtil.debug(TransferManager.class.getSimpleName(), "bindSecAppRemoteIBinder onSuccess");
            // Caching the interface lets later startTransfer calls skip the bind entirely.
            sampleDataApi = SampleData.Stub.asInterface(iBinder);
            try {
                // If the helper process dies, onBinderDied clears the cache. A linkToDeath failure
                // is only logged, and the send still goes ahead.
                iBinder.linkToDeath(this::onBinderDied, 0);
            } catch (Exception e) {
                LogUtil.error(TransferManager.class.getSimpleName(), "bindSecAppRemoteIBinder onSuccess e" + e.getMessage());
            }
            // Sends the report straight after binding; startTransferInner resets the busy flag.
            startTransferInner();
        }

        // Clearing the interface sends the next startTransfer back through the query and bind
        // steps.
        private void onBinderDied() {
            sampleDataApi = null;
            transferBusy.set(false);
            LogUtil.error(TransferManager.class.getSimpleName(), "bindSecAppRemoteIBinder onSuccess died");
        }

    };


    /**
     * Registered with the sandbox after an install or rule check. Event 0x1001 leads to a bind;
     * any other id ends the run.
     */
    private final EventListener eventCallback = new EventListener.EventListenerStub(){
        @Override
        public void onEvent(int eventId, String eventExtra) {
            LogUtil.debug(TransferManager.class.getSimpleName(), "onEvent, eventId: " + eventId + ", msg: " + eventExtra);
            if((eventId == 0x1001)){
                Gson gson = new Gson();
                try {
                    // Gson returns null for a null extra, so transfer runs only when the event
                    // carries no payload. A parsed object, or a parse exception, aborts the run
                    // and clears the busy flag.
                    EventExtra eventExtras = gson.fromJson(eventExtra, EventExtra.class);
                    if(Objects.equals(eventExtras, null)){
                        try{
                            transfer();
                        }catch(Exception e){
                            LogUtil.error(TransferManager.class.getSimpleName(), "transfer error: " + e.getMessage());
                            transferBusy.set(false);
                        }
                    }else{
                        LogUtil.error(TransferManager.class.getSimpleName(), "transfer abort, eventExtra not null ");
                        transferBusy.set(false);
                    }
                }catch(Exception e){
                    LogUtil.error(TransferManager.class.getSimpleName(), "transfer abort, eventExtra error");
                    transferBusy.set(false);
                }


            }else{
                LogUtil.errorWithTrack(
                        TransferManager.class.getSimpleName(), "startTransferWork fail,eventId:" + eventId
                );
                transferBusy.set(false);
            }
        }
    };


    private TransferManager(Context context) {
        this.context = context;
        // Copies the bundled zip into the data dir at construction so installSecApp can open it
        // later; failures are only logged.
        copySecAppFile();
    }

    /**
     * Streams the asset into the data dir under the same name, in 8 KB chunks. It does nothing if
     * the file already exists, so the copy runs again only after startTransfer or installSecApp
     * has deleted the file.
     */
    private void copyFromAsset(Context context, String assetFileName) {
        LogUtil.debug(TransferManager.class.getSimpleName(), "copyFromAsset secAppName:" + assetFileName);
        File destFile = new File(this.context.getDataDir(), assetFileName);
        if (!destFile.exists()) {
            try (InputStream is = context.getAssets().open(assetFileName);
                 OutputStream os =  Files.newOutputStream(destFile.toPath())) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
            } catch (Exception e) {
                LogUtil.error(TransferManager.class.getSimpleName(),
                        "open error: " + e.getMessage());
            }
        }
    }

    /**
     * When no asset matches, secAppFileName stays null and new File(dir, null) throws
     * NullPointerException; the catch below logs it.
     */
    private void copySecAppFile() {
        LogUtil.info(TransferManager.class.getSimpleName(), "copySecAppFile");
        try {
            SecAppInfo secAppInfo = parseCurrentSecAppVersion(context);
            secAppFileName = secAppInfo.fileName;
            localVersionCode = secAppInfo.versionCode;
            copyFromAsset(context, secAppFileName);
        } catch (Exception e) {
            LogUtil.error(TransferManager.class.getSimpleName(),
                    "copySecAppFile error " + e.getMessage());
        }
    }

    /**
     * Asks the sandbox to bind the helper's ISampleData service for this package. The result
     * arrives on binderCallback, which resets the busy flag on failure and, after sending, on
     * success.
     */
    private void transfer(){
        LogUtil.debug(TransferManager.class.getSimpleName(), "get binder and transfer.");
        psmApi = getIPsmApi();
        if (psmApi == null) {
            transferBusy.set(false);
            return;
        }
        try {
            psmApi.bindCallee(context.getPackageName(),
                    "com.securepay.sample.secApp",
                    "com.oplus.securepay.ISampleData",
                    binderCallback);
        } catch (Exception e) {
            LogUtil.warn(TransferManager.class.getSimpleName(),
                    "connectPA error: " + e.getMessage());
            transferBusy.set(false);
        }
    }

    /**
     * Returns the cached interface if there is one. Otherwise it calls the provider's "getSdk"
     * method and wraps the "sdk" binder from the returned bundle. The result is not stored here;
     * each caller assigns it to psmApi. A missing binder makes linkToDeath throw, and the catch
     * turns that into a null result.
     */
    private Sandbox getIPsmApi() {
        if (psmApi != null) {
            return  psmApi;
        }
        try {
            LogUtil.debug(TransferManager.class.getSimpleName(), "getIPsmApi");
            Uri uri = Uri.parse("content://com.oplus.privacysandbox.provider");
            Bundle bundle = context.getContentResolver().call(uri, "getSdk", null, null);
            if (bundle == null){
                LogUtil.error(TransferManager.class.getSimpleName(), "newInstance: Bundle is null :"+"com.oplus.privacysandbox.provider");
                return null;
            }
            IBinder iBinder = bundle.getBinder("sdk");
            // Links the death handler before wrapping, so a dead platform clears both cached
            // interfaces and the busy flag.
            iBinder.linkToDeath(this::onSandboxBinderDied, 0);
            return Sandbox.SandboxStub.asInterface(iBinder);
        } catch (Exception e) {
            LogUtil.error(TransferManager.class.getSimpleName(), "getIPsmApi error: "+e.getMessage());
        }
        return null;
    }


    /**
     * 单例模式
     * @param context 上下文对象
     * @return TransferManager，单例
     */
    public static TransferManager getInstance(Context context){
        // Double-checked locking. The context from the first call is kept for the life of the
        // process, and contexts passed later are ignored.
        if(instance == null){
            synchronized (TransferManager.class) {
                if (instance == null) {
                    instance = new TransferManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Copies the asset again when an earlier install or startTransfer deleted the file. It returns
     * the path even if that copy failed.
     */
    private File getPAFileFromDataDir(){
        File file = new File(context.getDataDir(), secAppFileName);
        if (file.exists()) {
            LogUtil.info(TransferManager.class.getSimpleName(), "getPAFileFromDataDir exist");
            return file;
        } else {
            copySecAppFile();
            return new File(context.getDataDir(), secAppFileName);
        }
    }

    /**
     * 安装sec app
     */
    private void installSecApp() {
        LogUtil.debug(TransferManager.class.getSimpleName(), "installSecApp");
        psmApi = getIPsmApi();
        // Both values are required: the interface performs the install, and the name is needed to
        // build the file path.
        if (psmApi == null || secAppFileName == null) {
            LogUtil.error(TransferManager.class.getSimpleName(), psmApi == null ? "mIPsmApi is null" : "mSecAppName is null");
            transferBusy.set(false);
            return;
        }
        File secAppFile = getPAFileFromDataDir();
        try{
            // The finally block deletes the data-dir copy once installPackage returns or throws;
            // getPAFileFromDataDir recreates it on a later install.
            ParcelFileDescriptor secAppFD = ParcelFileDescriptor.open(secAppFile, ParcelFileDescriptor.MODE_READ_ONLY);
            psmApi.installPackage(secAppFD, new InstallCallback.InstallCallbackStub() {
                @Override
                public void onInstalled(PAInfo paInfo) {
                    LogUtil.debug(TransferManager.class.getSimpleName(), "installSecApp onSuccess");
                    try {
                        // Rules are pushed only when the installed package's j is below
                        // SampleListHelper.getPermVersion(). The listener is registered afterwards
                        // so event 0x1001 can start the bind.
                        if (paInfo.j < SampleListHelper.getPermVersion()) {
                            setPaRules();
                        }
                        psmApi.registerEventListener(eventCallback);
                    } catch (RemoteException e) {
                        transferBusy.set(false);
                        LogUtil.error(TransferManager.class.getSimpleName(), "close secAppFD error: " + e.getMessage());
                    }
                }
                @Override
                public void onResult(int code, String message) {
                    // Any onResult is treated as a failed install and ends the run.
                    LogUtil.error(TransferManager.class.getSimpleName(), "installSecApp onError: " + message);
                    transferBusy.set(false);
                }
            });
        }catch(Exception e){
            // The exception is swallowed; the only effect is that the busy flag is cleared.
            transferBusy.set(false);
        } finally {
            secAppFile.delete();
        }
    }

    /**
     * 检查平台是否存在
     *
     * @return AVF是否存在
     */
    private boolean isAVFSandboxReady(){
        // Ready means the platform package is installed and declares the provider authority that
        // getIPsmApi calls. A missing package, or any other exception, gives false.
        final PackageManager packageManager = context.getPackageManager();
        try{
            PackageInfo pi = packageManager.getPackageInfo("com.oplus.privacysandbox", PackageManager.GET_PROVIDERS);
            if (pi.providers != null){
                for (ProviderInfo p : pi.providers){
                    if (p.authority.equals("com.oplus.privacysandbox.provider")){
                        return true;
                    }
                }
            }
        }catch (Exception ignore){
        }
        return false;
    }

    /**
     * Clears both interfaces because the helper binder was obtained through the platform; the next
     * run fetches fresh ones.
     */
    private void onSandboxBinderDied() {
        LogUtil.debug(TransferManager.class.getSimpleName(), "sandbox binder die.");
        psmApi = null;
        sampleDataApi = null;
        transferBusy.set(false);
    }


    /**
     * Takes the first root asset name that the pattern finds; "secApp_7.zip" gives fileName
     * secApp_7.zip and versionCode 7. A null context, an empty asset list, no match or an
     * exception returns null and 0. The name is set before parsing, so a digit string too large
     * for an int keeps the name but leaves the version at 0.
     */
    private SecAppInfo parseCurrentSecAppVersion(Context context){
        SecAppInfo secAppInfo = new SecAppInfo();
        if (context == null) {
            return secAppInfo;
        }
        AssetManager assetManager = context.getAssets();
        try {
            String[] arrayFiles = assetManager.list("");
            if(arrayFiles == null || arrayFiles.length == 0){
                LogUtil.error(TransferManager.class.getSimpleName(), "get asset error: not find assets files");
                return secAppInfo;
            }
            for (String s : arrayFiles) {
                Matcher matcher = versionPattern.matcher(s);
                if (matcher.find()) {
                    String versionCode = matcher.group(1);
                    LogUtil.debug(TransferManager.class.getSimpleName(),
                            "getCurrentSecAppVersionCode: versionCode is " + versionCode);
                    secAppInfo.fileName = s;
                    secAppInfo.versionCode = Integer.parseInt(
                            Objects.requireNonNull(matcher.group(1)));
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.error(TransferManager.class.getSimpleName(),
                    "parseCurrentSecAppVersion error: " + e.getMessage());
        }
        return secAppInfo;
    }


    /**
     * Adds a sampleAccessRule array built from the helper's rules and replaces any existing key.
     * With no rules, the input is returned re-serialized. Example: {"a":1} plus the rule pkgX→"2"
     * gives {"a":1,"sampleAccessRule":[{"pkg":"pkgX","access_rule":2}]}. A non-numeric rule value
     * throws NumberFormatException, which the caller catches.
     */
    private String parseOriginJSon(String jsonStr) throws JSONException {
        LogUtil.debug(TransferManager.class.getSimpleName(), "parseOriginJSon");
        JSONObject root = new JSONObject(jsonStr);

        JSONArray configList = new JSONArray();
        HashMap<String, String> packagesRule =
                SampleListHelper.getSampleRules();
        if (packagesRule == null || packagesRule.isEmpty()) {
            return root.toString();
        }
        for (Map.Entry<String, String> entry : packagesRule.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("pkg", entry.getKey());
            o.put("access_rule", Integer.parseInt(entry.getValue()));
            configList.put(o);
        }
        root.put("sampleAccessRule", configList);
        return root.toString();
    }
    /**
     * Returns the first package that the filter query finds, or null. Query exceptions are logged
     * and treated as no match.
     */
    private PAInfo queryPaInfo() {
        List<PAInfo> paInfoList = null;
        psmApi = getIPsmApi();
        if (psmApi == null) {
            return null;
        }
        PAInfoFilter filter = new PAInfoFilter();
        filter.a = "";
        filter.b = "securepay.sample";
        try {
            paInfoList = psmApi.queryPackages(filter);
        } catch (Exception e) {
            LogUtil.error(TransferManager.class.getSimpleName(),
                    "queryPaInfo error: " + e.getMessage());
        }
        if (paInfoList != null && !paInfoList.isEmpty()) {
            PAInfo paInfo = paInfoList.get(0);
            LogUtil.debug(TransferManager.class.getSimpleName(),
                    "queryPA info,appPackage:" + paInfo.b + ",versionCode:" + paInfo.d
            );
            return paInfo;
        } else {
            LogUtil.debug(TransferManager.class.getSimpleName(), "query pa return null");
        }
        return null;
    }

    /**
     * Regenerates permission.json and hands a read-only descriptor of it to verify. If no
     * interface is available, the file is written but not sent. The busy flag is left unchanged.
     */
    private void setPaRules() {
        LogUtil.debug(TransferManager.class.getSimpleName(), "set pa rules.");
        refreshPermissionFile();
        psmApi = getIPsmApi();
        if (psmApi == null) {
            return;
        }
        try {
            File file = new File(this.context.getDataDir(), "permission.json");
            ParcelFileDescriptor permissionFd = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            psmApi.verify(permissionFd);
        } catch (Exception e) {
            LogUtil.error(TransferManager.class.getSimpleName(),
                    "set rules error: " + e.getMessage());
        }
    }


    /**
     * Reads the type 101 report through ConfigReader, adds the access rules and sends it through
     * checkData; the boolean result is tracked and logged.
     */
    private void startTransferInner() {
        if (sampleDataApi == null) {
            LogUtil.error(TransferManager.class.getSimpleName(), "startTransferInner: mISampleData is null");
            return;
        }
        try {
            String originData = ConfigReader.getInstance(context).getSampleResult(101, 0L);
            // The type 101 sample report is sent with the sample access rules appended.
            boolean isSetDataSuccess = sampleDataApi.checkData(parseOriginJSon(originData));
            TrackUtil.trackCommonData(context, "start", "start setData ", String.valueOf(isSetDataSuccess));
            if(isSetDataSuccess){
                LogUtil.debug(TransferManager.class.getSimpleName(),
                        "setData successfully");
            }else{
                LogUtil.error(TransferManager.class.getSimpleName(),
                        "setData unsuccessfully");
            }
        } catch (Exception e) {
            LogUtil.error(TransferManager.class.getSimpleName(),
                    "startTransferInner error: " + e.getMessage());
        }
        // Reached after both a successful send and a caught failure, so either way the run ends
        // here.
        transferBusy.set(false);
    }

    /**
     * Loads the raw JSON template and overrides its version with the stored preference when that
     * is non-zero; a stored 5 gives version 5, while a stored 0 keeps the template's value. It
     * replaces the first ability's certs with the sample packages when that set is non-empty, then
     * writes the result to permission.json. An exception, such as an empty abilities list, is only
     * logged.
     */
    private void refreshPermissionFile() {
        LogUtil.debug(TransferManager.class.getSimpleName(), "update permission file.");
        File file = new File(this.context.getDataDir(), "permission.json");
        try (InputStream permissionIS = context.getResources()
                .openRawResource(RawIds.permissionConfig);
             OutputStream outputStream =  Files.newOutputStream(file.toPath())) {
            Gson gson = new Gson();
            PermissionConfig config = gson.fromJson(new InputStreamReader(permissionIS, StandardCharsets.UTF_8),
                    PermissionConfig.class);
            long version = SharedPreferencesUtil.getAppFilterValue(context, "sample_permission_version");
            LogUtil.debug(TransferManager.class.getSimpleName(), "new version: " + version);
            if (version != 0) {
                config.version = version;
            }
            PermissionAbility ability = config.abilities.get(0);
            HashSet<String> pkg = SampleListHelper.getSamplePackages();
            if (!pkg.isEmpty()) {
                ability.certs.clear();
                ability.certs.addAll(pkg);
            }
            LogUtil.debug(TransferManager.class.getSimpleName(),
                    "new cert size: " + ability.certs.size());
            try(OutputStreamWriter writer = new OutputStreamWriter(outputStream,
                    StandardCharsets.UTF_8)){
                gson.toJson(config, writer);
            }
        } catch (Exception e) {
            LogUtil.error(TransferManager.class.getSimpleName(),
                    "initLocalConfig error: " + e.getMessage());
        }
    }

    /**
     * 检查调用方包名是否可访问示例接口
     *
     * @param callerPackage 调用者包名
     * @return 是否可访问示例接口
     */
    public boolean isAccessAllowed(String callerPackage) {
        // Delegates entirely to SampleListHelper, using the singleton's context.
        return SampleListHelper.hasSamplePermission(callerPackage, context);
    }

    /**
     * 若环境就绪，则先获取binder，并启动发送功能。若未就绪，则拉起安装流程，安装完成后回调 {@link #eventCallback}
     */
    public void startTransfer() {
        LogUtil.debug(TransferManager.class.getSimpleName(), "start transfer work");
        // Returns before touching the busy flag, so the platform check is repeated on the next
        // call.
        if (!isAVFSandboxReady()) {
            LogUtil.error(TransferManager.class.getSimpleName(), "isAVFSandboxReady not ready");
            TrackUtil.trackCommonData(context, "start", "AVF not exist", null);
            return;
        }
        if (transferBusy.get()) {
            LogUtil.debug(TransferManager.class.getSimpleName(), "startTransferWork is working");
            return;
        }
        // Set before any remote work. Each branch below either resets the flag itself or hands
        // that job to a callback.
        transferBusy.set(true);
        try {
            if (sampleDataApi == null) {
                PAInfo paInfo = queryPaInfo();
                // The installed copy is reused when it is at least as new as the bundle: bundled 3
                // against installed 3 reuses it, bundled 4 against installed 3 reinstalls. A null
                // query result also reinstalls.
                if (paInfo != null && localVersionCode <= paInfo.d) {
                    if (paInfo.j < SampleListHelper.getPermVersion()) {
                        LogUtil.warn(TransferManager.class.getSimpleName(),
                                "query pa low,setRule");
                        setPaRules();
                        // psmApi is non-null here because queryPaInfo returned a result only after
                        // obtaining it.
                        psmApi.registerEventListener(eventCallback);
                    } else {
                        File file = new File(context.getDataDir(), secAppFileName);
                        // The bundled copy is not needed when the installed version is current, so
                        // it is removed. A null file name makes new File throw, and the catch
                        // below handles it.
                        file.delete();
                        psmApi.registerEventListener(eventCallback);
                    }
                } else {
                    LogUtil.warn(TransferManager.class.getSimpleName(), "query pa fail ,install");
                    installSecApp();
                }
            } else {
                LogUtil.debug(TransferManager.class.getSimpleName(),
                        "use existing mISampleData binder channel");
                // Reuses the live binder; startTransferInner clears the busy flag.
                startTransferInner();
            }
        } catch (Exception e) {
            LogUtil.error(TransferManager.class.getSimpleName(),
                    "startTransfer error: " + e.getMessage());
            transferBusy.set(false);
        }
    }

    /**
     * 更新权限至最新
     */
    public void updatePaRules() {
        // Pushes the rules only when the package is installed. The busy flag is neither checked
        // nor changed.
        LogUtil.debug(TransferManager.class.getSimpleName(), "updatePArules");
        psmApi = getIPsmApi();
        if (psmApi == null){
            return;
        }
        if (queryPaInfo() != null) {
            setPaRules();
        } else {
            LogUtil.debug(TransferManager.class.getSimpleName(), "PA not installed.");
        }
    }

    /**
     * Result holder for parseCurrentSecAppVersion; a null name and version 0 mean no bundled asset
     * was found.
     */
    private static class SecAppInfo {

        String fileName = null;

        int versionCode = 0;

    }
}
