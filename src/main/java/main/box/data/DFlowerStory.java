/*
 * Holds one unlockable story: its id, which doubles as its preference key in DRemberValue, its
 * name, its point price and whether it is open.
 */
package main.box.data;

// 可用积分开启的一段剧情
public class DFlowerStory {
	public String Id;
	public String name;
	// 开启所需积分
	public int flower;
	public boolean isOpen;

	public DFlowerStory(String pId, String pName, int pFlower) {
		Id = pId;
		name = pName;
		flower = pFlower;
	}
}
