/*
 * Template for a MyBatis mapper whose insert and update SQL fragments are filled in by the
 * generator; the update always matches the row by its id column.
 */
package [(${packName})];

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Update;

import [(${beanQualifiedPackName})]Bean;

public interface [(${interfaceName})]Mapper {

	@Insert("INSERT INTO [(${tableName})][(${insert})]")
	int insert([(${beanTypeStr})]Bean bean);

	@Update("UPDATE [(${tableName})] SET [(${update})] WHERE id=#{id}")
	int update([(${beanTypeStr})]Bean bean);
}
