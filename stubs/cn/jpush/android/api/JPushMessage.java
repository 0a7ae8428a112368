/* Stand-in for the JPush client SDK (see JPushInterface): the result of an alias, tag or mobile-number call. */
package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Set;

public class JPushMessage implements Serializable {
    String alias;
    Set<String> tags;
    int errorCode;
    int sequence;
    boolean tagCheckOperator;
    boolean tagCheckStateResult;
    String mobileNumber;

    JPushMessage(int sequence) {
        this.sequence = sequence;
    }

    public String getAlias() { return alias; }
    public Set<String> getTags() { return tags; }
    public int getErrorCode() { return errorCode; }
    public int getSequence() { return sequence; }
    public boolean isTagCheckOperator() { return tagCheckOperator; }
    public boolean getTagCheckStateResult() { return tagCheckStateResult; }
    public String getMobileNumber() { return mobileNumber; }
}
