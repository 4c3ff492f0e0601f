/*
 * ActiveAndroid row in the recent_search table that stores a search term together with an
 * accent-stripped copy. setTerm writes both columns, so they stay in step when the term is set
 * through it.
 */
package zalnovel.model.search;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import app.util.SocialUtils;

@Table(name = "recent_search")
public class RecentSearch extends Model {

	@Column(name = "normalized_term")
	private String normalizedTerm;

	/**
	 * The term column is unique and duplicate inserts are ignored, so saving the same term twice
	 * leaves one row.
	 */
	@Column(name = "term", onUniqueConflict = Column.ConflictAction.IGNORE, unique = true)
	private String term;

	public RecentSearch() {
	}

	public void setNormalizedTerm(final String normalizedTerm) {
		this.normalizedTerm = normalizedTerm;
	}

	public void setTerm(final String term) {
		this.term = term;

		// The normalized copy is recomputed on every setTerm; it only differs from the term's
		// stripped form if setNormalizedTerm is called afterwards.
		setNormalizedTerm(SocialUtils.removeAccents(term));
	}

	public String getNormalizedTerm() {
		return normalizedTerm;
	}

	public String getTerm() {
		return term;
	}

}
