package com.landevik.rudder.entity;

import java.util.Date;
import java.util.List;

/**
 * 作业。content为HomeWorkJSON。
 */
public class CollectionHomeWork {
	private Integer id;
	private String content;
	private Integer createUserId;
	private Date createtime;
	private String labels;
	private String category_name;
	private List<RudderHomeworkComment> homework_comments;

	public Integer getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public Integer getCreateUserId() {
		return createUserId;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public String getLabels() {
		return labels;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public List<RudderHomeworkComment> getHomework_comments() {
		return homework_comments;
	}
}
