/*
 * Wraps a result code, a message and a string data payload, and prints all three in toString.
 */
package tx.hnzy.bb.model.response;

public class ParamResponse {
    private String data;
    private String msg;
    private int resCode;

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResCode() {
        return resCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    @Override
    public String toString() {
        // Example: resCode 0, msg "ok" and data null print ParamResponse{resCode=0, msg='ok',
        // data='null'}, so a null and the text null look the same.
        return "ParamResponse{" +
                "resCode=" + resCode +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
