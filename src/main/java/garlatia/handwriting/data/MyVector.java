/*
 * A 2D vector with public components.
 */
package garlatia.handwriting.data;

/**
 * 平面向量
 */
public class MyVector {

	public double i;
	public double j;

	public MyVector(double i, double j) {
		this.i = i;
		this.j = j;
	}

	public double mod() {
		// Euclidean length: (3, 4) gives 5.0.
		return Math.sqrt(i * i + j * j);
	}
}
