/*
 * Plain holder for an account: credentials, session ids, profile fields and counters that other
 * classes read and write directly. Its one method builds a short signature from the user name and
 * password.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class UserSession {

    public String userName;
    public String password;
    /**
     * Placeholder nickname used until a real one is assigned.
     */
    public String nickname = "NICK";
    /**
     * Sent as gsid and sid with comment requests; sessionId is also replaced when a reply response
     * carries a sid.
     */
    public String token;
    public String sessionId;
    public String signature;
    public int userId;
    public boolean loggedIn;
    public String uid;
    public Image avatar;
    public String location;
    public String description;
    public String profileUrl;
    public String birthday;
    public String school;
    public int followers;
    public String email;
    public String phone;
    public int friends;
    public boolean verified;
    public String province;
    public String portrait;
    public String gender;
    public String fansCount;
    public String followCount;
    public String mblogCount;
    // follow state: 4 = self, 0/2 = not followed
    public int relation;
    // profile tab: 0 = info, 1 = posts
    public int mode;

    // Signature is 8 selected characters of the salted digest, lower-cased
    public final void computeSignature() {
        // userName and password are joined as they are, so a null one is appended as the text
        // null; the digest must be at least 28 characters long, since index 27 is read.
        Md5 md5 = new Md5();
        String hex = md5.hexDigest(new StringBuffer().append(userName).append(password).append("YOUR_APP_SALT").toString());
        StringBuffer sb = new StringBuffer();
        sb.append(hex.charAt(1));
        sb.append(hex.charAt(5));
        sb.append(hex.charAt(2));
        sb.append(hex.charAt(10));
        sb.append(hex.charAt(17));
        sb.append(hex.charAt(9));
        sb.append(hex.charAt(25));
        sb.append(hex.charAt(27));
        signature = sb.toString().toLowerCase();
    }
}
