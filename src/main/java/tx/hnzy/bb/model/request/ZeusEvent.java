/*
 * Pairs an event name with an amount. Both are null until set, and nothing here checks money, so
 * whoever reads it must parse it.
 */
package tx.hnzy.bb.model.request;

/**
 * A money event. money is a string, so a non-numeric value such as "unknown" passes through.
 */
public class ZeusEvent {
    private String event;
    private String money;

    public String getEvent() {
        return event;
    }

    public String getMoney() {
        return money;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
