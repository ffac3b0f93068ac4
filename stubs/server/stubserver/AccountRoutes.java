// Stand-in for the account server of the account SDK (com.brivitor.sdk): the paths of
// com.brivitor.sdk.basic.data.http.API_URLs plus the statistics and report paths, answered in the shapes the
// SDK parses ({code, msg, response} for the new API, {resultCode, code, resultInfo} for sign-up and password
// reset). Sign-in is not rebuilt; it is plain but working, all in memory:
// - accounts by phone number (one demo account to start with, printed at start); passwords checked with the
//   SDK's signature md5(md5(userId##password) + signKey) against the authCode issued for that login;
// - SMS codes (6 digits) and image codes (4 digits, a real PNG) are generated, kept and printed;
// - after 3 wrong passwords the image code is required, after 5 the "reset your password" answer;
// - a login from a device (the cuid parameter) other than those seen for the account needs an SMS check;
// - login -> authorize -> token -> user info, refresh of tokens, cloud-phone account sync;
// - every request's cliSign is checked as the SDK's GlobalApiParamInterceptor computes it.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class AccountRoutes implements StubServer.Routes {
    /** The SDK's signing keys (GlobalApiParamInterceptor, AppBuildConfig): token and user info use the app key. */
    static final String APP_KEY = "YOUR_APP_KEY";
    static final String SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";
    static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    public static final String DEMO_PHONE = "13800138000";
    public static final String DEMO_PASSWORD = "abc12345";

    // result codes the SDK's observers act on (AbstractObserver)
    static final int ACCESS_TOKEN_OUT = 1100001;
    static final int IMAGE_CAPTCHA = 1102005;
    static final int USER_IMAGE_IDENT_ERROR = 1102007;
    static final int LOGIN_USERNAME_ERROR = 1101049;
    static final int LOGIN_OVERTIME_RESET_PASSWORD = 1101069;
    static final int NEW_MACHINE_LOGIN_ERROR = 1102073;
    static final int SMS_VERIFY_CODE_LOGIN_ERROR = 1102075;
    static final int START_VERFITY_CODE_IDENT = 1102057;
    static final int REGISTER_PHONE_USED = 1101084;
    static final int SMS_CODE_WRONG = 1101009;
    static final int SIGN_ERROR = 1100002;
    static final int LOGIN_FAILED = 1101005;

    private static volatile AccountRoutes current;

    /** One account of the stand-in. */
    public static final class Account {
        public final int userId;
        public final String mobile;
        public volatile String password;
        final String nickName;
        /** The devices (cuid parameter) this account has logged in from. */
        public final Set<String> devices = Collections.synchronizedSet(new HashSet<>());
        volatile int failedLogins;

        Account(int userId, String mobile, String password, String nickName) {
            this.userId = userId;
            this.mobile = mobile;
            this.password = password;
            this.nickName = nickName;
        }
    }

    private static final class AuthCode {
        final Account account;
        final String signKey;

        AuthCode(Account account, String signKey) {
            this.account = account;
            this.signKey = signKey;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, AuthCode> authCodes = new ConcurrentHashMap<>();
    private final Map<String, Account> loginTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, Account> authorizationCodes = new ConcurrentHashMap<>();
    private final Map<String, Account> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    private final Map<String, Account> syncTokens = new ConcurrentHashMap<>();
    private final Map<String, String> syncTokenPads = new ConcurrentHashMap<>();
    private final Set<String> syncedPads = Collections.synchronizedSet(new HashSet<>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> lastQueries = new ConcurrentHashMap<>();
    private volatile String lastImageCode;
    private int nextUserId = 10001;

    public AccountRoutes() {
        createAccount(DEMO_PHONE, DEMO_PASSWORD);
        System.out.println("[account stand-in] demo account " + DEMO_PHONE + " / " + DEMO_PASSWORD);
        current = this;
    }

    /** The routes of the server started last (for tests: codes that a user would read off an SMS or image). */
    public static AccountRoutes current() {
        return current;
    }

    /** The SMS code last sent for that business ("REGISTER", "RISK_LOGIN", "BACK_PASSWORD") and phone. */
    public String smsCode(String business, String phone) {
        return smsCodes.get(business + "|" + phone);
    }

    /** The image code drawn last. */
    public String lastImageCode() {
        return lastImageCode;
    }

    /** The URL query of the last request to that path (what a log of the requests would show). */
    public Map<String, String> lastQuery(String path) {
        return lastQueries.get(path);
    }

    public Account account(String phone) {
        return accounts.get(phone);
    }

    /** What the statistics and report paths received, in order (path plus parameters). */
    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** Ends every access token now, as their lifetime would (refresh tokens stay valid). */
    public void expireAccessTokens() {
        accessTokens.clear();
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws Exception {
        String path = request.path;
        if (!isAccountPath(path)) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        if (request.header("content-type") != null
                && request.header("content-type").startsWith("application/x-www-form-urlencoded")) {
            params.putAll(StubServer.parseForm(request.text()));
        }
        params.putAll(request.query);
        lastQueries.put(path, request.query);
        if (!signatureMatches(path, params)) {
            System.out.println("[account stand-in] wrong cliSign on " + path);
            return error(SIGN_ERROR, "签名校验失败");
        }
        switch (path) {
            case "/hsz/oauth/get/verifyCodeStyle":
                return ok(new JSONObject().fluentPut("verifyCodeStyle", 1));
            case "/hsz/market/get/oneLogin":
                return ok(new JSONObject().fluentPut("oneLogin", 1));
            case "/hsz/oauth/get/authCode":
                return authCode(params);
            case "/hsz/oauth/post/checkLogin":
                return checkLogin(params);
            case "/hsz/sms/post/send":
                return sendSms(params);
            case "/hsz/resource/get/imageCode":
                return imageCode(params);
            case "/hsz/platform/post/authorize":
                return authorize(params);
            case "/hsz/platform/post/token":
                return token(params);
            case "/hsz/platform/post/getUserInfo":
                return userInfo(params);
            case "/hsz/platform/get/refreshToken":
                return refreshToken(params);
            case "/hsz/pad/post/checkUpdateAccountSync":
                return ok(new JSONObject().fluentPut("accountSyncStatus", !syncedPads.contains(params.get("padCode"))));
            case "/hsz/oauth/post/checkAccountSyncStatus":
                return accountSyncStatus(params);
            case "/hsz/oauth/post/signUp":
                return signUp(params);
            case "/fingerlogin/user/resetPasswordRs.html":
                return resetPassword(params);
            default:
                Map<String, String> report = new LinkedHashMap<>(params);
                report.put("path", path);
                reports.add(report);
                return ok(null);
        }
    }

    private static boolean isAccountPath(String path) {
        return path.startsWith("/hsz/") || path.equals("/fingerlogin/user/resetPasswordRs.html")
                || path.equals("/bd-collector/deme/collect.html")
                || path.equals("/gatherControlFail.json") || path.equals("/gatherRequestFail.json");
    }

    // ---- sign-in -------------------------------------------------------------------------------------------

    private StubServer.Response authCode(Map<String, String> params) {
        Account account = accounts.get(params.getOrDefault("userName", ""));
        String signKey = token(8);
        String code = token(12);
        authCodes.put(code, new AuthCode(account, signKey));
        return ok(new JSONObject().fluentPut("userId", account == null ? 0 : account.userId)
                .fluentPut("signKey", signKey).fluentPut("authCode", code));
    }

    private StubServer.Response checkLogin(Map<String, String> params) throws Exception {
        String thirdType = params.getOrDefault("thirdType", "0");
        if (!thirdType.isEmpty() && !"0".equals(thirdType)) {
            return thirdPartyLogin(thirdType, params);
        }
        if (!params.getOrDefault("geetestToken", "").isEmpty()) {
            return error(LOGIN_FAILED, "一键登录校验失败");
        }
        AuthCode pending = authCodes.remove(params.getOrDefault("authCode", ""));
        if (pending == null) {
            return error(LOGIN_FAILED, "登录已失效，请重新登录");
        }
        Account account = pending.account;
        if (account == null || !account.mobile.equals(params.get("userName"))) {
            return error(LOGIN_USERNAME_ERROR, "该账号尚未注册");
        }
        if (account.failedLogins >= 3) {
            String style = params.getOrDefault("verifyCodeStyle", "0");
            String uuid = params.getOrDefault("uuid", "");
            if ("3".equals(style)) {
                if (params.getOrDefault("validate", "").isEmpty() || params.getOrDefault("challenge", "").isEmpty()) {
                    return error(IMAGE_CAPTCHA, "请完成安全验证");
                }
            } else if (params.getOrDefault("validCode", "").isEmpty()) {
                return error(IMAGE_CAPTCHA, "请输入图形验证码");
            } else {
                String expected = imageCodes.remove(uuid);
                if (expected == null || !expected.equalsIgnoreCase(params.get("validCode"))) {
                    return error(USER_IMAGE_IDENT_ERROR, "图形验证码错误");
                }
            }
        }
        String expected = md5(md5(account.userId + "##" + account.password) + pending.signKey);
        if (!expected.equals(params.get("signPwd"))) {
            account.failedLogins++;
            if (account.failedLogins >= 5) {
                return error(LOGIN_OVERTIME_RESET_PASSWORD, "密码错误次数过多，请找回密码");
            }
            return error(LOGIN_FAILED, "账号或密码错误");
        }
        String device = params.getOrDefault("cuid", "");
        if (!account.devices.isEmpty() && !account.devices.contains(device)) {
            String smsCode = params.getOrDefault("smsCode", "");
            if (smsCode.isEmpty()) {
                return error(NEW_MACHINE_LOGIN_ERROR, "您正在新设备上登录，请进行短信验证");
            }
            if (!smsCode.equals(smsCodes.get("RISK_LOGIN|" + account.mobile))) {
                return error(SMS_VERIFY_CODE_LOGIN_ERROR, "短信验证码不正确");
            }
            smsCodes.remove("RISK_LOGIN|" + account.mobile);
        }
        account.devices.add(device);
        account.failedLogins = 0;
        return ok(loginBean(account, null));
    }

    /** QQ (2), WeChat (1), OAuth (4): one account per open id, made on first use. */
    private StubServer.Response thirdPartyLogin(String thirdType, Map<String, String> params) {
        String openId;
        switch (thirdType) {
            case "1":
                openId = params.getOrDefault("weixinCode", "");
                break;
            case "2":
                openId = params.getOrDefault("qqopenid", "");
                break;
            case "4":
                openId = params.getOrDefault("baiDuCode", "");
                break;
            default:
                openId = "";
        }
        if (openId.isEmpty()) {
            return error(LOGIN_FAILED, "第三方授权失败");
        }
        String key = "third:" + thirdType + ":" + openId;
        Account account = accounts.get(key);
        if (account == null) {
            account = createAccount(key, token(8));
        }
        return ok(loginBean(account, openId));
    }

    private JSONObject loginBean(Account account, String openId) {
        String loginToken = token(16);
        String sessionId = token(16);
        loginTokens.put(loginToken, account);
        sessions.put(sessionId, account);
        JSONObject bean = new JSONObject().fluentPut("userId", account.userId)
                .fluentPut("accessToken", loginToken).fluentPut("sessionId", sessionId);
        if (openId != null) {
            bean.put("opid", openId);
        } else {
            bean.put("mobilePhone", account.mobile);
        }
        return bean;
    }

    private StubServer.Response authorize(Map<String, String> params) {
        Account account;
        if ("5".equals(params.get("loginType"))) {
            String syncToken = params.getOrDefault("syncToken", "");
            account = syncTokens.remove(syncToken);
            String pad = syncTokenPads.remove(syncToken);
            if (account != null && pad != null) {
                syncedPads.add(pad);
            }
        } else {
            account = loginTokens.get(params.getOrDefault("accessToken", ""));
            if (account != null && (!String.valueOf(account.userId).equals(params.get("userId"))
                    || sessions.get(params.getOrDefault("sessionId", "")) != account)) {
                account = null;
            }
            if (account != null) {
                loginTokens.remove(params.get("accessToken"));
            }
        }
        if (account == null) {
            return error(LOGIN_FAILED, "授权失败，请重新登录");
        }
        String code = token(16);
        authorizationCodes.put(code, account);
        return ok(new JSONObject().fluentPut("authorizationCode", code));
    }

    private StubServer.Response token(Map<String, String> params) {
        if (!CLIENT_SECRET.equals(params.get("clientSecret"))) {
            return error(LOGIN_FAILED, "客户端校验失败");
        }
        Account account = authorizationCodes.remove(params.getOrDefault("code", ""));
        if (account == null) {
            return error(LOGIN_FAILED, "授权码无效");
        }
        return ok(issueTokens(account));
    }

    private JSONObject issueTokens(Account account) {
        String access = token(16);
        String refresh = token(16);
        accessTokens.put(access, account);
        refreshTokens.put(refresh, account);
        return new JSONObject().fluentPut("accessToken", access).fluentPut("refreshToken", refresh)
                .fluentPut("userId", account.userId);
    }

    private StubServer.Response userInfo(Map<String, String> params) {
        Account account = accessTokens.get(params.getOrDefault("accessToken", ""));
        if (account == null) {
            return error(ACCESS_TOKEN_OUT, "登录信息已过期，请重新登录");
        }
        return ok(new JSONObject().fluentPut("uniqueId", String.valueOf(account.userId))
                .fluentPut("nickName", account.nickName).fluentPut("headimgurl", "")
                .fluentPut("mobilePhone", account.mobile));
    }

    private StubServer.Response refreshToken(Map<String, String> params) {
        Account account = refreshTokens.remove(params.getOrDefault("refreshToken", ""));
        if (account == null) {
            return error(ACCESS_TOKEN_OUT, "登录信息已过期，请重新登录");
        }
        accessTokens.values().removeIf(a -> a == account);
        return ok(issueTokens(account));
    }

    private StubServer.Response accountSyncStatus(Map<String, String> params) {
        Account account = sessions.get(params.getOrDefault("sessionId", ""));
        if (account == null) {
            return ok(new JSONObject().fluentPut("syncStatus", "0"));
        }
        String syncToken = token(16);
        syncTokens.put(syncToken, account);
        syncTokenPads.put(syncToken, params.getOrDefault("padCode", ""));
        return ok(new JSONObject().fluentPut("syncStatus", "1").fluentPut("syncToken", syncToken)
                .fluentPut("expiresIn", 600).fluentPut("nickName", account.nickName).fluentPut("headimgurl", ""));
    }

    // ---- SMS, image codes, sign-up, password reset -----------------------------------------------------------

    private StubServer.Response sendSms(Map<String, String> params) {
        String phone = params.getOrDefault("mobilePhone", "");
        String business = params.getOrDefault("smsBusinessCode", "");
        if (!phone.matches("^1[3-9]\\d{9}$")) {
            return error(LOGIN_FAILED, "请输入正确的手机号码");
        }
        Account account = accounts.get(phone);
        switch (business) {
            case "REGISTER":
                if (account != null) {
                    return error(REGISTER_PHONE_USED, "该手机号已注册，请直接登录");
                }
                break;
            case "BACK_PASSWORD":
                String code = params.getOrDefault("verificationCode", "");
                if (code.isEmpty()) {
                    return error(START_VERFITY_CODE_IDENT, "请先完成图形验证");
                }
                String expected = imageCodes.remove(params.getOrDefault("uuid", ""));
                if (expected == null || !expected.equalsIgnoreCase(code)) {
                    return error(USER_IMAGE_IDENT_ERROR, "图形验证码错误");
                }
                if (account == null) {
                    return error(LOGIN_USERNAME_ERROR, "该手机号尚未注册");
                }
                break;
            case "RISK_LOGIN":
                if (account == null) {
                    return error(LOGIN_USERNAME_ERROR, "该手机号尚未注册");
                }
                break;
            default:
                break;
        }
        String sms = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(business + "|" + phone, sms);
        System.out.println("[account stand-in] SMS " + business + " code for " + phone + ": " + sms);
        return ok(null);
    }

    private StubServer.Response imageCode(Map<String, String> params) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        imageCodes.put(params.getOrDefault("uuid", ""), code);
        lastImageCode = code;
        System.out.println("[account stand-in] image code: " + code);
        return new StubServer.Response(200, "image/png", CodeImage.png(code, random));
    }

    private StubServer.Response signUp(Map<String, String> params) {
        String phone = params.getOrDefault("mobile", "");
        String password = params.getOrDefault("pwd", "");
        if (!phone.matches("^1[3-9]\\d{9}$")) {
            return oldError(LOGIN_FAILED, "请输入正确的手机号码");
        }
        if (accounts.containsKey(phone)) {
            return oldError(REGISTER_PHONE_USED, "该手机号已注册，请直接登录");
        }
        if (!password.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{8,16}$")) {
            return oldError(LOGIN_FAILED, "密码格式不正确");
        }
        String key = "REGISTER|" + phone;
        String code = params.getOrDefault("mobileCode", "");
        if (code.isEmpty() || !code.equals(smsCodes.get(key))) {
            return json(new JSONObject().fluentPut("resultCode", 1).fluentPut("bizCode", SMS_CODE_WRONG)
                    .fluentPut("resultInfo", "验证码错误"));
        }
        smsCodes.remove(key);
        Account account = createAccount(phone, password);
        account.devices.add(params.getOrDefault("cuid", ""));
        return json(new JSONObject().fluentPut("resultCode", 0).fluentPut("code", 0).fluentPut("resultInfo", "注册成功"));
    }

    private StubServer.Response resetPassword(Map<String, String> params) {
        String phone = params.getOrDefault("mobile", "");
        String password = params.getOrDefault("pwd", "");
        Account account = accounts.get(phone);
        String key = "BACK_PASSWORD|" + phone;
        String failure = null;
        if (account == null) {
            failure = "该手机号尚未注册";
        } else if (!password.equals(params.get("pwdRepeat"))) {
            failure = "两次输入的密码不一致";
        } else if (!password.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{8,16}$")) {
            failure = "密码格式不正确";
        } else if (!params.getOrDefault("mobileCode", "").equals(smsCodes.get(key))) {
            failure = "验证码错误";
        }
        if (failure != null) {
            return json(new JSONObject().fluentPut("resultCode", 1).fluentPut("resultInfo", failure));
        }
        smsCodes.remove(key);
        account.password = password;
        account.failedLogins = 0;
        return json(new JSONObject().fluentPut("resultCode", 0).fluentPut("code", 0)
                .fluentPut("resultInfo", String.valueOf(account.userId)));
    }

    private synchronized Account createAccount(String key, String password) {
        int userId = nextUserId++;
        String nick = key.length() >= 4 ? "用户" + key.substring(key.length() - 4) : "用户" + userId;
        Account account = new Account(userId, key, password, nick);
        accounts.put(key, account);
        return account;
    }

    // ---- signature, answers, helpers -------------------------------------------------------------------------

    /**
     * cliSign = md5(k1=v1&k2=v2...key).substring(8, 24) over every parameter but cliSign, keys ordered by the
     * default-locale Collator; the app key for the token and user-info paths, the other secret elsewhere.
     */
    static boolean signatureMatches(String path, Map<String, String> params) {
        String cliSign = params.get("cliSign");
        if (cliSign == null) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<>(Collator.getInstance());
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"cliSign".equals(e.getKey())) {
                sorted.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        if (text.length() == 0) {
            return cliSign.isEmpty();
        }
        boolean appKey = path.equals("/hsz/platform/post/token") || path.equals("/hsz/platform/post/getUserInfo");
        String digest = md5(text.substring(1) + (appKey ? APP_KEY : SIGN_SECRET));
        return digest.substring(8, 24).equals(cliSign);
    }

    private static StubServer.Response ok(Object response) {
        return json(new JSONObject().fluentPut("code", 0).fluentPut("msg", "success").fluentPut("response", response));
    }

    private static StubServer.Response error(int code, String msg) {
        return json(new JSONObject().fluentPut("code", code).fluentPut("msg", msg));
    }

    private static StubServer.Response oldError(int code, String msg) {
        return json(new JSONObject().fluentPut("resultCode", 0).fluentPut("code", code).fluentPut("msg", msg));
    }

    private static StubServer.Response json(JSONObject body) {
        return StubServer.Response.json(body.toJSONString());
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small PNG of the digits of an image code (5x7 dot font, grey noise), written without AWT. */
    static final class CodeImage {
        private static final String[] FONT = {
                "01110100011001110101110011000101110", "00100011000010000100001000010001110",
                "01110100010000100010001000100011111", "11111000100010000010000011000101110",
                "00010001100101010010111110001000010", "11111100001111000001000011000101110",
                "00110010001000011110100011000101110", "11111000010001000100010000100001000",
                "01110100011000101110100011000101110", "01110100011000101111000010001001100"};
        private static final int SCALE = 4;

        static byte[] png(String code, SecureRandom random) throws IOException {
            int width = 8 + code.length() * 6 * SCALE;
            int height = 8 + 7 * SCALE;
            byte[][] gray = new byte[height][width];
            for (byte[] row : gray) {
                for (int x = 0; x < width; x++) {
                    row[x] = (byte) (random.nextInt(10) == 0 ? 0xB0 : 0xF0);
                }
            }
            for (int i = 0; i < code.length(); i++) {
                String glyph = FONT[code.charAt(i) - '0'];
                for (int gy = 0; gy < 7; gy++) {
                    for (int gx = 0; gx < 5; gx++) {
                        if (glyph.charAt(gy * 5 + gx) == '1') {
                            for (int dy = 0; dy < SCALE; dy++) {
                                for (int dx = 0; dx < SCALE; dx++) {
                                    gray[4 + gy * SCALE + dy][4 + (i * 6 + gx) * SCALE + dx] = 0x30;
                                }
                            }
                        }
                    }
                }
            }
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
                for (byte[] row : gray) {
                    deflate.write(0);
                    deflate.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 0, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
            writeInt(out, data.length);
            byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
            out.write(typeBytes);
            out.write(data);
            CRC32 crc = new CRC32();
            crc.update(typeBytes);
            crc.update(data);
            writeInt(out, (int) crc.getValue());
        }

        private static void writeInt(ByteArrayOutputStream out, int value) {
            out.write(value >>> 24);
            out.write(value >>> 16);
            out.write(value >>> 8);
            out.write(value);
        }
    }
}
