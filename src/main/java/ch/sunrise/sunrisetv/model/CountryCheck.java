/*
 * Pairs a country ISO code with a contract kind, built directly or by Gson. The enum's
 * @SerializedName values map the lowercase JSON strings "prepaid", "postpaid" and "unknown" onto
 * the constants.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

public class CountryCheck {

    public enum ContractKind {
        @SerializedName("prepaid")
        PREPAID,
        @SerializedName("postpaid")
        POSTPAID,
        @SerializedName("unknown")
        UNKNOWN
    }

    @SerializedName("contractKind")
    private ContractKind mContractKind;

    @SerializedName("countryIsoCode")
    private String mCountryIsoCode;

    public CountryCheck(String countryIsoCode, ContractKind contractKind) {
        mCountryIsoCode = countryIsoCode;
        mContractKind = contractKind;
    }

    public ContractKind getContractKind() {
        return mContractKind;
    }

    public String getCountryIsoCode() {
        return mCountryIsoCode;
    }
}
