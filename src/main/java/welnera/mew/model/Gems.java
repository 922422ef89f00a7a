package welnera.mew.model;

/**
 * A gem package (package_id, package_name, package_price, gems) or one of the user's transactions
 * (package_name, transaction_price, create_date), as the gems endpoints send them.
 */
public class Gems {
    private String package_id = "";
    private String package_name = "";
    private String package_price = "";
    private String gems = "";
    private String transaction_price = "";
    private String create_date = "";

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPackage_price() {
        return package_price;
    }

    /**
     * The gems a package credits, as GemsRequestManager.createTransactionCode takes them.
     */
    public String getGems() {
        return gems;
    }

    public String getTransaction_price() {
        return transaction_price;
    }

    public String getCreate_date() {
        return create_date;
    }
}
