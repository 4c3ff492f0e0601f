/*
 * Section header in the search entries that maps each result kind to the string resource used as
 * its title.
 */
package zalnovel.model.search;

import zalnovel.barbosasm.R;

public class SectionItem extends SearchEntry {

	public enum SectionType {
		MEMBER,
		ACTIVITY,
		COMMENT,
		GROUP,
		FILE
	}

	private final SectionType type;

	public SectionItem(final SectionType type) {
		this.type = type;
	}

	public int getTitleRes() {
		switch (type) {
		case MEMBER:
			return R.string.members_button;

		case ACTIVITY:
			return R.string.es_section_activity;

		case COMMENT:
			return R.string.es_section_comment;

		case GROUP:
			return R.string.es_section_group;

		case FILE:
			return R.string.es_section_files;

		// Every SectionType constant has a case, so this is reached only if a new constant is
		// added without one; a null type throws at the switch itself.
		default:
			throw new UnsupportedOperationException();
		}
	}

}
