/*
 * Holds the feedback text, email and qq strings, and toJson writes each one under its own key;
 * FeedbackData nests the result under "request_info".
 */
package cn.telsarel.paipai.beans;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class FeedbackRifData extends DataBase {

    public FeedbackRifData(String feedback, String email, String qq) {
        this.feedback = feedback;
        this.email = email;
        this.qq = qq;
    }

    private String feedback;
    private String email;
    private String qq;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("feedback", feedback);
        json.put("email", email);
        json.put("qq", qq);
        return json;
    }
}
