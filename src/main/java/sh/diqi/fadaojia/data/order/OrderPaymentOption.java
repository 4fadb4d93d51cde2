/*
 * Groups payment methods under a named option: parse reads the option's objectId and name, then
 * hands the nested payments list to OrderPayment's list parser. Order calls the list form here
 * with its own payments key.
 */
package sh.diqi.fadaojia.data.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

public class OrderPaymentOption implements Serializable {

    public static OrderPaymentOption parse(Map optionMap) {
        if (optionMap == null) {
            return null;
        }
        OrderPaymentOption option = new OrderPaymentOption();
        option.objectId = ParseUtil.parseString(optionMap, "objectId");
        option.name = ParseUtil.parseString(optionMap, "name");
        option.paymentList = OrderPayment.parse(ParseUtil.parseMapList(optionMap, "payments"));
        return option;
    }

    /**
     * A null entry in the input is skipped, so the output keeps only the parsed options, in their
     * original order.
     */
    public static List<OrderPaymentOption> parse(List<Map> optionMapList) {
        List<OrderPaymentOption> optionList = new ArrayList<>();
        for (Map optionMap : optionMapList) {
            OrderPaymentOption option = parse(optionMap);
            if (option != null) {
                optionList.add(option);
            }
        }
        return optionList;
    }

    private String objectId;
    private String name;
    /**
     * Has no initial value; it is set only by parse.
     */
    private List<OrderPayment> paymentList;

    private OrderPaymentOption() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public List<OrderPayment> getPaymentList() {
        return paymentList;
    }
}
