// Stand-in for the offer-wall ad service's callback interface (the real SDK can't be had here).
package cn.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
