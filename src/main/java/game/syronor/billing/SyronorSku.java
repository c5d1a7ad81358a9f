/*
 * Built from catalogue resources; priceString and price stay null and zero, and isAvailable stays
 * true, until set from outside, so each row starts enabled with only its points shown.
 */
package game.syronor.billing;

/** One catalogue item on the billing screen, with what the store reports for it. */
public class SyronorSku {
	public String itemCode;
	public String title;
	public String itemDetail;
	public String priceString;
	public int price;
	public int point;
	public boolean isAvailable = true;

	public SyronorSku(String itemCode, String title, String itemDetail, int point) {
		this.itemCode = itemCode;
		this.title = title;
		this.itemDetail = itemDetail;
		this.point = point;
	}
}
