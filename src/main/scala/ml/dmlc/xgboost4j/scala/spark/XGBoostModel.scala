/*
 * Wraps any Spark model as an XGBoostModel, passing uid, transform and schema through to it, while
 * the booster comes from the supplied function, called on this wrapper each time it is requested.
 */
package ml.dmlc.xgboost4j.scala.spark

import ml.dmlc.xgboost4j.scala.Booster
import org.apache.spark.ml.Model
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.sql.{DataFrame, Dataset}
import org.apache.spark.sql.types.StructType

class XGBoostModel(val realModel: Model[_], boosterFunc: XGBoostModel => Booster)
  extends Model[XGBoostModel] {

  override val uid: String = realModel.uid

  def booster: Booster = boosterFunc(this)

  override def transform(dataset: Dataset[_]): DataFrame = realModel.transform(dataset)

  override def transformSchema(schema: StructType): StructType = realModel.transformSchema(schema)

  override def copy(extra: ParamMap): XGBoostModel =
    // The copy keeps the same booster function, so it still builds the booster from the copied
    // wrapper.
    new XGBoostModel(realModel.copy(extra).asInstanceOf[Model[_]], boosterFunc)
}
