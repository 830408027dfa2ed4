package app.media;

/**
 * One reaction on a Facebook live video: the reacting user's id and the reaction type (LIKE, LOVE,
 * HAHA, WOW, SAD, ANGRY). Two reactions are the same when id and type are, so repeated polls do not
 * count one twice.
 */
public class Reaction {

	private String id;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Reaction)) return false;
		Reaction other = (Reaction) o;
		// Without an id, a reaction equals only itself. The type is compared null-safely, so LIKE
		// and LOVE from one user count as two.
		return id != null && id.equals(other.id) && (type == null ? other.type == null : type.equals(other.type));
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals.
		return (id == null ? 0 : id.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
	}
}
