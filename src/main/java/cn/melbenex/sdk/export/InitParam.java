/*
 * Values the game passes to init and switchAccount; each module reads its own fields, and an
 * empty field leaves what the module already holds (account fields excepted).
 */
package cn.melbenex.sdk.export;

public class InitParam {
    // 应用
    public String appId;
    public String source;
    // 渠道
    public String channel;
    public String subChannel;
    // 账号
    public String accountId;
    public String personId;
    public String ucid;
    public String chUserType;
    public String chuid;
}
