/*
 * Holds an account value as a long and its dollar amount as a double, each set and read through
 * plain accessors with no checks.
 */
package tx.hnzy.bb.model.response;

public class AccountResponse {

    private long account;
    private double accountDollar;

    public long getAccount() {
        return account;
    }

    public double getAccountDollar() {
        return accountDollar;
    }

    public void setAccount(long account) {
        this.account = account;
    }

    public void setAccountDollar(double accountDollar) {
        this.accountDollar = accountDollar;
    }
}
