/*
 * Writer details read from a document header, held as strings and never changed after
 * construction.
 */
package garlatia.handwriting.data;

/**
 * 书写者信息
 */
public class User {

	private String age;
	private String sex;
	private String homeTown;
	private String version;
	private String name;

	/**
	 * Parameter order differs from the order in which the header stores the fields, so callers
	 * must map them by name.
	 */
	public User(String age, String sex, String homeTown, String version, String name) {
		this.age = age;
		this.sex = sex;
		this.homeTown = homeTown;
		this.version = version;
		this.name = name;
	}

	/**
	 * 用户姓名
	 */
	public String getName() {
		return name;
	}

	public String getHomeTown() {
		return homeTown;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getVersion() {
		return version;
	}
}
