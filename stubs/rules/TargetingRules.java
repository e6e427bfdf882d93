package rules;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Singleton;

/**
 * Stand-in for the targeting rules service. Its caller adds rules, each a title name pattern (a
 * regular expression) and a distribution site id; it answers the sites whose rules match a title.
 */
@Singleton
public class TargetingRules {

	private record Rule(String titleNamePattern, int siteId) {
	}

	private final List<Rule> rules = new ArrayList<>();

	public void addRule(String titleNamePattern, int distributionSiteId) {
		rules.add(new Rule(titleNamePattern, distributionSiteId));
	}

	public List<Integer> getMatchingSiteIds(String titleName) {
		return rules.stream().filter(rule -> titleName.matches(rule.titleNamePattern()))
				.map(Rule::siteId).distinct().collect(Collectors.toList());
	}

	public boolean hasRules(int siteId) {
		return rules.stream().anyMatch(rule -> rule.siteId() == siteId);
	}
}
