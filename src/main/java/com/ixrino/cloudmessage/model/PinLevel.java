package com.ixrino.cloudmessage.model;

/**
 * A pin level the member search can filter by. Two pin levels are equal when their names are.
 */
public class PinLevel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String pinLevel;

	public PinLevel(String pinLevel) {
		this.pinLevel = pinLevel;
	}

	public String getPinLevel() {
		return pinLevel;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PinLevel)) {
			return false;
		}
		String other = ((PinLevel) o).pinLevel;
		return pinLevel == null ? other == null : pinLevel.equals(other);
	}

	@Override
	public int hashCode() {
		return pinLevel == null ? 0 : pinLevel.hashCode();
	}
}
