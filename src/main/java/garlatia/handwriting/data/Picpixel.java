/*
 * A vertical strip of image pixels with its size and its start x in the source image. Pixels are
 * appended in call order to a list returned live.
 */
package garlatia.handwriting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 切分出的一条图像：按行存放的ARGB像素值（-1为白色）及其在原图中的起始横坐标
 */
public class Picpixel {

	private int width;
	private int height;
	private int startX;
	private List<Integer> data = new ArrayList<Integer>();

	public Picpixel(int width, int height, int startX) {
		this.width = width;
		this.height = height;
		this.startX = startX;
	}

	public void addData(int pixel) {
		data.add(pixel);
	}

	public List<Integer> getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getStartX() {
		return startX;
	}
}
