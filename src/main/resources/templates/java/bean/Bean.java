/*
 * Thymeleaf text template for a bean: it imports each field type outside java.lang, then emits
 * either Lombok @Data or a getter and setter for each field.
 */
package [(${packName})];
[# th:each="f : ${fields}"][# th:unless="${f.langPack}"]
import [(${f.qualifiedPackName})];[/][/]
[# th:if="${isLombok}"]
import lombok.Data;

@Data[/]
public class [(${beanName})]Bean {
[# th:each="f : ${fields}"]
	private [(${f.typeStr})] [(${f.name})];[/][# th:unless="${isLombok}"][# th:each="f : ${fields}"]

	public [(${f.typeStr})] get[(${f.firstCase})]() {
		return [(${f.name})];
	}

	public void set[(${f.firstCase})]([(${f.typeStr})] [(${f.name})]) {
		this.[(${f.name})] = [(${f.name})];
	}[/][/]

}
