package workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Singleton;

/**
 * Stand-in for the workflow engine, the server that runs distribution workflows to remote sites.
 * It keeps the templates registered by name with their parameter names, and records each
 * distribution started, answering its process id.
 */
@Singleton
public class WorkflowEngine {

	public record Process(long id, String template, Map<String, String> parameters, long titleId) {
	}

	private final Map<String, Set<String>> templates = new HashMap<>();

	private final List<Process> processes = new ArrayList<>();

	public void registerTemplate(String name, Set<String> parameterNames) {
		templates.put(name, parameterNames);
	}

	public Map<String, Set<String>> getTemplates() {
		return templates;
	}

	public long startDistribution(String template, Map<String, String> parameters, long titleId) {
		processes.add(new Process(processes.size() + 1, template, new HashMap<>(parameters), titleId));
		return processes.size();
	}

	public List<Process> getProcesses() {
		return processes;
	}
}
